// Stand-in for Nature's Aura's ItemAuraBottle: only the members this mod calls. The aura type is
// kept in the stack's custom data.
package de.ellpeck.naturesaura.items;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class ItemAuraBottle extends Item {
    private static final String TYPE = "stored_type";

    public ItemAuraBottle(Properties properties) {
        super(properties);
    }

    /** The bottle's aura type, the overworld's when it names none. */
    public static IAuraType getType(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        ResourceLocation id = data == null ? null : ResourceLocation.tryParse(data.getUnsafe().getString(TYPE));
        IAuraType type = id == null ? null : NaturesAuraAPI.AURA_TYPES.get(id);
        return type == null ? NaturesAuraAPI.TYPE_OVERWORLD : type;
    }

    public static ItemStack setType(ItemStack stack, IAuraType type) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        tag.putString(TYPE, type.getName().toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }
}
