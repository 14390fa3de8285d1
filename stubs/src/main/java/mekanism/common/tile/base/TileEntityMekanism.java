// Stand-in for Mekanism's TileEntityMekanism: only the members this mod calls.
package mekanism.common.tile.base;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mekanism.api.IContentsListener;
import mekanism.api.Upgrade;
import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.attachments.containers.item.AttachedItems;
import mekanism.common.block.interfaces.IHasTileEntity;
import mekanism.common.capabilities.holder.fluid.IFluidTankHolder;
import mekanism.common.content.blocktype.Machine;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableBoolean;
import mekanism.common.tile.component.ITileComponent;
import mekanism.common.tile.component.TileComponentUpgrade;
import mekanism.common.tile.interfaces.IRedstoneControl;
import mekanism.common.tile.interfaces.ISideConfiguration;
import mekanism.common.tile.interfaces.IUpgradeTile;
import mekanism.common.upgrade.IUpgradeData;
import mekanism.common.upgrade.MachineUpgradeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The base of every machine tile: builds its slots and tanks from the hooks in the constructor,
 * owns its components (upgrades, side config, ejector), ticks on the server and saves its state.
 */
public abstract class TileEntityMekanism extends TileEntityUpdateable implements IUpgradeTile, IRedstoneControl {
    private final Machine<?> machineType;
    private final List<ITileComponent> components = new ArrayList<>();
    private final List<IInventorySlot> inventorySlots;
    private final IFluidTankHolder fluidTankHolder;
    protected TileComponentUpgrade upgradeComponent;
    protected boolean redstone;
    private RedstoneControl controlType = RedstoneControl.DISABLED;
    private boolean isActive;
    private UUID ownerUUID;
    private mekanism.api.security.SecurityMode securityMode = mekanism.api.security.SecurityMode.PUBLIC;

    public TileEntityMekanism(Holder<Block> blockProvider, BlockPos pos, BlockState state) {
        super(((IHasTileEntity<?>) blockProvider.value()).getTileType().get(), pos, state);
        this.machineType = ((IHasTileEntity<?>) blockProvider.value()).getMachineType();
        presetVariables();
        IContentsListener listener = this::markForSave;
        List<IInventorySlot> slots = getInitialInventory(listener);
        this.inventorySlots = slots == null ? List.of() : List.copyOf(slots);
        this.fluidTankHolder = getInitialFluidTanks(listener);
        if (machineType != null && !machineType.getSupportedUpgrades().isEmpty()) {
            upgradeComponent = new TileComponentUpgrade(this, machineType.getSupportedUpgrades());
        }
    }

    /** Runs first in the constructor, before any slot or tank is made. */
    protected void presetVariables() {
    }

    protected List<IInventorySlot> getInitialInventory(IContentsListener listener) {
        return null;
    }

    protected IFluidTankHolder getInitialFluidTanks(IContentsListener listener) {
        return null;
    }

    public Machine<?> getMachineType() {
        return machineType;
    }

    public void addComponent(ITileComponent component) {
        components.add(component);
    }

    public List<ITileComponent> getComponents() {
        return components;
    }

    @Override
    public TileComponentUpgrade getComponent() {
        return upgradeComponent;
    }

    /** Called when the count of an installed upgrade changes. */
    public void recalculateUpgrades(Upgrade upgrade) {
    }

    /** The slots a side exposes; a null side means every slot. */
    public List<IInventorySlot> getInventorySlots(Direction side) {
        if (side != null && this instanceof ISideConfiguration configured && configured.getConfig() != null) {
            return configured.getConfig().getInventorySlots(side);
        }
        return inventorySlots;
    }

    public void setStackInSlot(int slot, ItemStack stack, Direction side) {
        List<IInventorySlot> slots = getInventorySlots(side);
        if (slot >= 0 && slot < slots.size()) {
            slots.get(slot).setStack(stack);
        }
    }

    public IFluidTankHolder getFluidTankHolder() {
        return fluidTankHolder;
    }

    public IEnergyContainer getEnergyContainer() {
        return null;
    }

    /** Every machine faces north in the stand-in world. */
    public Direction getDirection() {
        // Mekanism reads the facing from the block state, but here it is always north, so
        // TileComponentConfig and the ejector always map relative sides with north as the front.
        return Direction.NORTH;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    /** Set when a player places the machine; security checks compare against it. */
    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public mekanism.api.security.SecurityMode getSecurityMode() {
        return securityMode;
    }

    public void setSecurityMode(mekanism.api.security.SecurityMode mode) {
        this.securityMode = mode;
    }

    public boolean getActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        if (active != isActive) {
            isActive = active;
            sendUpdatePacket();
        }
    }

    @Override
    public RedstoneControl getControlType() {
        return controlType;
    }

    /** Whether the redstone setting lets the machine run (the stand-in world has no redstone signal). */
    public boolean canFunction() {
        // With no signal, DISABLED and LOW let the machine run while HIGH and PULSE stop it.
        // Mekanism checks the block's redstone power here, so a powered block would flip HIGH and
        // LOW.
        return controlType != RedstoneControl.HIGH && controlType != RedstoneControl.PULSE;
    }

    public void markForSave() {
        setChanged();
    }

    public void invalidateCapabilities() {
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
        }
    }

    /** The server tick: runs the machine, then ejects outputs; a true result from the machine sends an update. */
    public static void tickServer(Level level, BlockPos pos, BlockState state, TileEntityMekanism tile) {
        if (tile.onUpdateServer()) {
            tile.sendUpdatePacket();
        }
        if (tile instanceof ISideConfiguration configured && configured.getEjector() != null) {
            configured.getEjector().tickServer();
        }
    }

    /** One server tick of the machine; returns whether clients need an update. */
    protected boolean onUpdateServer() {
        return false;
    }

    /** Also runs when the chunk unloads; blockRemoved marks a broken block. */
    @Override
    public void setRemoved() {
        super.setRemoved();
    }

    /** Called by the block when it is broken (not on chunk unload). */
    public void blockRemoved() {
    }

    public void addContainerTrackers(MekanismContainer container) {
        container.track(SyncableBoolean.create(this::getActive, value -> isActive = value));
    }

    public IUpgradeData getUpgradeData(HolderLookup.Provider registries) {
        return null;
    }

    /** Takes over redstone settings and component state (upgrades, side config) of the replaced machine. */
    public void parseUpgradeData(HolderLookup.Provider registries, IUpgradeData data) {
        if (data instanceof MachineUpgradeData machineData) {
            redstone = machineData.redstone;
            controlType = machineData.controlType;
            for (ITileComponent component : components) {
                component.read(machineData.components, registries);
            }
        }
    }

    /** Fills the slots from the stacks an item form carried, slot by slot. */
    public void applyInventorySlots(BlockEntity.DataComponentInput input, List<IInventorySlot> slots, AttachedItems attachedItems) {
        for (int index = 0; index < slots.size() && index < attachedItems.containers().size(); index++) {
            slots.get(index).setStack(attachedItems.containers().get(index));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Mekanism's form: the non-empty slots, each tagged with its unsigned slot byte.
        ListTag items = new ListTag();
        for (int index = 0; index < inventorySlots.size(); index++) {
            CompoundTag item = inventorySlots.get(index).serializeNBT(registries);
            if (!item.isEmpty()) {
                item.putByte("slot", (byte) index);
                items.add(item);
            }
        }
        tag.put("items", items);
        for (ITileComponent component : components) {
            component.write(tag, registries);
        }
        tag.putBoolean("redstone", redstone);
        tag.putString("controlType", controlType.name());
        if (ownerUUID != null) {
            tag.putUUID("owner", ownerUUID);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ListTag items = tag.getList("items", ListTag.TAG_COMPOUND);
        for (IInventorySlot slot : inventorySlots) {
            slot.deserializeNBT(registries, new CompoundTag());
        }
        for (int entry = 0; entry < items.size(); entry++) {
            CompoundTag item = items.getCompound(entry);
            int index = Byte.toUnsignedInt(item.getByte("slot"));
            if (index < inventorySlots.size()) {
                inventorySlots.get(index).deserializeNBT(registries, item);
            }
        }
        for (ITileComponent component : components) {
            component.read(tag, registries);
        }
        redstone = tag.getBoolean("redstone");
        if (tag.contains("controlType")) {
            controlType = RedstoneControl.valueOf(tag.getString("controlType"));
        }
        ownerUUID = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
    }

    @Override
    public CompoundTag getReducedUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getReducedUpdateTag(registries);
        tag.putBoolean("active", isActive);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        isActive = tag.getBoolean("active");
    }
}
