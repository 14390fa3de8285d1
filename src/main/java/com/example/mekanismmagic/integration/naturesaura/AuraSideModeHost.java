/*
 * Contract that a block entity implements so AuraSideConfigControls can read and change its aura
 * mode one side at a time or all at once. It also exposes the entity's stored aura, capacity,
 * colour and creative flag.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.naturesaura.NatureAuraMachineBlockEntity.AuraSideMode;

import java.util.Map;

import net.minecraft.core.Direction;

public interface AuraSideModeHost {
    AuraSideMode getAuraSideMode(Direction side);

    void setAuraSideMode(Direction side, AuraSideMode mode);

    void setAuraSideModes(Map<Direction, AuraSideMode> modes);

    int getStoredAura();

    int getAuraCapacity();

    int getAuraColor();

    boolean isCreativeAuraActive();
}
