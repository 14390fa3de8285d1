/*
 * Mixin into AE2's base menu that changes the unit size used when filling or emptying a held
 * container. When the menu is an ME storage menu, the key is an aura resource and the carried item
 * is a native aura bottle, each unit counts as 20000 instead of the key's own per-unit amount.
 */
package com.example.mekanismmagic.integration.ae2.mixin;

import appeng.api.stacks.AEKey;
import appeng.menu.AEBaseMenu;
import appeng.menu.me.common.MEStorageMenu;

import com.example.mekanismmagic.integration.ae2.Ae2AuraBottleContainerStrategy;
import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = AEBaseMenu.class, remap = false)
public abstract class Ae2AuraBottleContainerUnitMixin {
    @Redirect(
            method = {
                    "handleFillingHeldItem",
                    "handleEmptyHeldItem"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lappeng/api/stacks/AEKey;getAmountPerUnit()I"
            )
    )
    private int mekanismMagic$nativeAuraBottleUnit(AEKey key) {
        // Every other case keeps the key's normal getAmountPerUnit: other menus, non-magic keys,
        // magic keys that are not aura, or any other carried item.
        return (Object) this instanceof MEStorageMenu menu
                && key instanceof MagicResourceKey aura
                && Ae2AuraBottleContainerStrategy.isAura(aura)
                && Ae2AuraBottleContainerStrategy.isNativeBottle(menu.getCarried())
                ? 20000 : key.getAmountPerUnit();
    }
}
