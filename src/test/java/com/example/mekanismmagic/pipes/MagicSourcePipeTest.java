/*
 * Tests Ars Nouveau source moving through tiered magic source pipes: a line from a fake source
 * tile to an imbuement factory, networks merging and splitting with their stored source, redstone
 * and side modes stopping the pull, and Mekanism configurator clicks setting a side's mode.
 * SourceTile is a bare block entity that implements ISourceTile and the fast-pull budget hook, so
 * a test can set exact source and per-tick budget values. pipe(tier) looks up the pipe blocks by
 * registry name and is also used by the aura and essence tests. Each test builds at its own height
 * and removes its blocks at the end.
 */
package com.example.mekanismmagic.pipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.arsnouveau.AeSourceFastPullHost;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryBlockEntity;
import com.example.mekanismmagic.integration.arsnouveau.MagicSourcePipeBlockEntity;
import com.hollingsworth.arsnouveau.api.source.ISourceTile;

import host.ExampleHost;

import java.util.Set;

import mekanism.common.item.ItemConfigurator;
import mekanism.common.lib.transmitter.ConnectionType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MagicSourcePipeTest {
    /**
     * The factory returns null and no blocks are valid; the type only serves as the value passed
     * to the BlockEntity constructor, since SourceTile instances are built with new.
     */
    private static final BlockEntityType<SourceTile> SOURCE_TILE = new BlockEntityType<>((pos, state) -> null, Set.of(), null);
    private final ExampleHost host = ExampleHost.start();

    static Block pipe(String tier) {
        // A tier such as "basic" maps to mekanism_magic:basic_magic_source_pipe; an unknown tier
        // gives the block registry's default, air, instead of failing here.
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("mekanism_magic", tier + "_magic_source_pipe"));
    }

    MagicSourcePipeBlockEntity placePipe(String tier, BlockPos pos) {
        return (MagicSourcePipeBlockEntity) host.place(pipe(tier), pos);
    }

    SourceTile sourceTile(BlockPos pos, int source, int max) {
        SourceTile tile = new SourceTile(pos, source, max);
        // The tile is put into the level directly at pos, with no matching block placed, so pipes
        // meet it only as a block entity there.
        host.level().setBlockEntity(tile);
        return tile;
    }

    @Test
    void sourceMovesAlongALineWithinPullRateAndFastPullBudget() {
        BlockPos origin = new BlockPos(0, 10, 0);
        SourceTile from = sourceTile(origin, 5_000, 10_000);
        // The fast-pull hook now reports 60, below the basic tier's 100 a tick, so the first tick
        // pulls 60: 5,000 − 60 = 4,940.
        from.budget = 60;
        MagicSourcePipeBlockEntity first = placePipe("basic", origin.offset(1, 0, 0));
        placePipe("basic", origin.offset(2, 0, 0));
        MagicSourcePipeBlockEntity last = placePipe("basic", origin.offset(3, 0, 0));
        ImbuementFactoryBlockEntity to = (ImbuementFactoryBlockEntity) host.place(
                ArsNouveauRegistries.BASIC_IMBUEMENT_FACTORY_BLOCK.get(), origin.offset(4, 0, 0));
        first.getTransmitter().setConnectionTypeRaw(Direction.WEST, ConnectionType.PULL);
        host.tick(1);
        // One network of three basic pipes; the source tile's fast-pull budget caps the pull.
        assertSame(first.getTransmitter().getTransmitterNetwork(), last.getTransmitter().getTransmitterNetwork());
        // getMaxSource on a pipe reports the whole network: three basic pipes at 1,000 each give
        // 3,000.
        assertEquals(3_000, first.getMaxSource());
        assertTrue(first instanceof ISourceTile);
        assertEquals(4_940, from.source);
        // A budget of 1,000 is above the basic rate, so the tier's 100 a tick is the cap again.
        from.budget = 1_000;
        host.tick(10);
        // Without a tighter budget the basic tier pulls 100 a tick; the far end pushes on.
        assertEquals(3_940, from.source);
        // A pipe's getSource is the network's total store (as the merge test shows), so the
        // factory plus the network must hold all 1,060 pulled: 60 + 10 × 100.
        assertEquals(1_060, to.getSource() + last.getSource());
        assertTrue(to.getSource() > 0);
        host.level().removeBlock(from.getBlockPos(), false);
        for (int x = 1; x <= 4; x++) host.level().removeBlock(origin.offset(x, 0, 0), false);
    }

    @Test
    void networksMergeAndSplitKeepingSourceAndPipesSaveTheirShare() {
        BlockPos origin = new BlockPos(0, 20, 0);
        MagicSourcePipeBlockEntity left = placePipe("basic", origin);
        MagicSourcePipeBlockEntity right = placePipe("basic", origin.offset(2, 0, 0));
        // The two pipes have an empty block between them, so after a tick they are in separate
        // networks; this is checked before source is added.
        host.tick(1);
        assertNotSame(left.getTransmitter().getTransmitterNetwork(), right.getTransmitter().getTransmitterNetwork());
        // Each network gets its own amount before the join, so the merge must add the two stores
        // together.
        left.addSource(700);
        right.addSource(900);
        MagicSourcePipeBlockEntity middle = placePipe("advanced", origin.offset(1, 0, 0));
        host.tick(1);
        assertSame(left.getTransmitter().getTransmitterNetwork(), right.getTransmitter().getTransmitterNetwork());
        // Merging keeps both stores, 700 + 900 = 1,600. The capacity of 6,000 is 1,000 for each
        // basic pipe plus 4,000 for the advanced one.
        assertEquals(1_600, middle.getSource());
        assertEquals(6_000, middle.getMaxSource());
        host.level().removeBlock(origin.offset(1, 0, 0), false);
        host.tick(1);
        // The split hands each side its share: pipes are filled in network order up to their tier.
        assertNotSame(left.getTransmitter().getTransmitterNetwork(), right.getTransmitter().getTransmitterNetwork());
        // The 1,600 is handed out in order: the left basic pipe fills to its 1,000 cap and the
        // right gets the remaining 600.
        assertEquals(1_000, left.getSource());
        assertEquals(600, right.getSource());
        // The saved tag holds this pipe's own 1,000 share, not a network total; the restore below
        // shows it survives a save and load.
        CompoundTag saved = left.saveWithoutMetadata(host.server.registryAccess());
        host.level().removeBlock(origin, false);
        MagicSourcePipeBlockEntity restored = placePipe("basic", origin);
        // The tag is loaded into a freshly placed pipe, and a tick runs before the check so the
        // pipe forms its network holding the loaded share.
        restored.loadWithComponents(saved, host.server.registryAccess());
        host.tick(1);
        assertEquals(1_000, restored.getSource());
        host.level().removeBlock(origin, false);
        host.level().removeBlock(origin.offset(2, 0, 0), false);
    }

    @Test
    void redstoneAndSideModesStopTransfer() {
        BlockPos origin = new BlockPos(0, 30, 0);
        SourceTile from = sourceTile(origin, 1_000, 1_000);
        MagicSourcePipeBlockEntity pipe = placePipe("basic", origin.offset(1, 0, 0));
        pipe.getTransmitter().setConnectionTypeRaw(Direction.WEST, ConnectionType.PULL);
        // The block above the pipe is powered; two ticks then move nothing, so redstone alone
        // stops the pull.
        host.level().setPowered(origin.offset(1, 1, 0), true);
        host.tick(2);
        assertEquals(1_000, from.source);
        host.level().setPowered(origin.offset(1, 1, 0), false);
        // Power is off again, but the side facing the tile is now NONE, so the amount still stays
        // at 1,000.
        pipe.getTransmitter().setConnectionTypeRaw(Direction.WEST, ConnectionType.NONE);
        host.tick(2);
        assertEquals(1_000, from.source);
        pipe.getTransmitter().setConnectionTypeRaw(Direction.WEST, ConnectionType.PULL);
        host.tick(1);
        // With PULL restored and the tile's default unlimited budget, one tick takes the basic
        // rate: 1,000 − 100 = 900.
        assertEquals(900, from.source);
        host.level().removeBlock(from.getBlockPos(), false);
        host.level().removeBlock(origin.offset(1, 0, 0), false);
    }

    @Test
    void configuratorClicksOnAPipeSideStepItsModeToPullAndSourceThenMoves() {
        BlockPos origin = new BlockPos(0, 40, 0);
        ImbuementFactoryBlockEntity from = (ImbuementFactoryBlockEntity) host.place(
                ArsNouveauRegistries.BASIC_IMBUEMENT_FACTORY_BLOCK.get(), origin);
        MagicSourcePipeBlockEntity pipe = placePipe("basic", origin.offset(1, 0, 0));
        ImbuementFactoryBlockEntity to = (ImbuementFactoryBlockEntity) host.place(
                ArsNouveauRegistries.BASIC_IMBUEMENT_FACTORY_BLOCK.get(), origin.offset(2, 0, 0));
        from.addSource(500);
        host.tick(2);
        // With all sides at their default NORMAL, two ticks move nothing, so any later transfer
        // comes from the configured side alone.
        assertEquals(500, from.getSource());
        // The west side's arm, clicked on the pipe's top face: NORMAL, then PUSH, then PULL.
        BlockHitResult westArm = new BlockHitResult(new Vec3(1.1, 41, 0.5), Direction.UP, origin.offset(1, 0, 0), false);
        ItemStack configurator = new ItemStack(new ItemConfigurator(new Item.Properties()));
        // Two clicks step the side from its starting NORMAL to PULL, and each click must report
        // SUCCESS.
        for (int click = 0; click < 2; click++) assertEquals(ItemInteractionResult.SUCCESS, host.useItemOn(configurator, westArm));
        assertEquals(ConnectionType.PULL, pipe.getTransmitter().getConnectionTypeRaw(Direction.WEST));
        // The UP side stays NORMAL, so the click changed only the arm that was hit.
        assertEquals(ConnectionType.NORMAL, pipe.getTransmitter().getConnectionTypeRaw(Direction.UP));
        host.tick(2);
        // On failure the message shows both factories' amounts.
        assertTrue(from.getSource() < 500 && to.getSource() > 0, from.getSource() + " " + to.getSource());
        for (int x = 0; x <= 2; x++) host.level().removeBlock(origin.offset(x, 0, 0), false);
    }

    /**
     * A bare source holder clamped to the range 0 to max; addSource and removeSource return the
     * new total, not the amount moved. budget is what pipes read through the fast-pull hook, and
     * it is unlimited by default.
     */
    static final class SourceTile extends BlockEntity implements ISourceTile, AeSourceFastPullHost {
        int source;
        final int max;
        int budget = Integer.MAX_VALUE;

        SourceTile(BlockPos pos, int source, int max) {
            super(SOURCE_TILE, pos, Blocks.AIR.defaultBlockState());
            this.source = source;
            this.max = max;
        }

        @Override public int getSource() { return source; }
        @Override public int getMaxSource() { return max; }
        /**
         * Excess is dropped: with 9,900 stored and a max of 10,000, addSource(500) leaves 10,000.
         */
        @Override public int addSource(int amount) { source = Math.min(max, source + amount); return source; }
        @Override public int removeSource(int amount) { source = Math.max(0, source - amount); return source; }
        @Override public int mekanismMagicAeFastSourceBudget() { return budget; }
    }
}
