// Stand-in for Minecraft's PotionContents: only the members this mod calls.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(List<MobEffectInstance> customEffects) {

    public Iterable<MobEffectInstance> getAllEffects() {
        return customEffects;
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        // Minecraft stores the potion itself here, but this stub copies its effects in as custom
        // effects.
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion.value().getEffects()));
        return stack;
    }
}
