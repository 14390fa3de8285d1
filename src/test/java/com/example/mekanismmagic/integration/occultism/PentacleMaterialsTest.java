/*
 * Tests PentacleMaterials.scan, which reads a Modonomicon DenseMultiblock and returns the chalk
 * colours it uses and the materials it needs, each with item choices and a count. Static setup
 * registers test blocks in the host's built-in registries: chalk glyphs under occultism ids, two
 * skulls placed in a test tag, and a block with no item. Matcher is a minimal StateMatcher record
 * whose type id, shown state and predicate each test picks.
 */
package com.example.mekanismmagic.integration.occultism;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.klikli_dev.modonomicon.api.multiblock.StateMatcher;
import com.klikli_dev.modonomicon.api.multiblock.TriPredicate;
import com.klikli_dev.modonomicon.multiblock.DenseMultiblock;

import host.ExampleHost;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class PentacleMaterialsTest {
    /**
     * Block tag holding both test skulls, matched by the tag matcher below.
     */
    static final TagKey<Block> SKULLS = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("pentacle_test", "skulls"));
    /**
     * The chalk glyphs get no item; scan reports them as chalk colours rather than as materials.
     */
    static final Block WHITE_CHALK = block("occultism", "chalk_glyph_white", false);
    static final Block GOLD_CHALK = block("occultism", "chalk_glyph_gold", false);
    static final Block CANDLE = block("pentacle_test", "candle", true);
    static final Block A_SKULL = block("pentacle_test", "a_skull", true);
    static final Block Z_SKULL = block("pentacle_test", "z_skull", true);
    /**
     * Has no item, so a pentacle that needs it must be refused.
     */
    static final Block BARRIER = block("pentacle_test", "barrier", false);

    static {
        // Runs after the block fields above are set; it starts the host and adds SKULLS to both
        // skull blocks' tags.
        ExampleHost.start();
        A_SKULL.tags.add(SKULLS);
        Z_SKULL.tags.add(SKULLS);
    }

    /**
     * Registers the block under the id. With withItem, it also registers a BlockItem under the
     * same id and links it through registerBlockItem, so asItem() returns it.
     */
    private static Block block(String namespace, String path, boolean withItem) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        Block block = BuiltInRegistries.BLOCK.register(id, new Block(BlockBehaviour.Properties.of()));
        if (withItem) {
            Block.registerBlockItem(BuiltInRegistries.ITEM.register(id, new BlockItem(block, new Item.Properties())));
        }
        return block;
    }

    /**
     * The record components carry StateMatcher's getter names, so the generated accessors
     * implement them; only getDisplayedState needs a body, and it ignores ticks.
     */
    private record Matcher(ResourceLocation getType, BlockState shown, TriPredicate<Object, BlockPos, BlockState> getStatePredicate,
            boolean countsTowardsTotalBlocks) implements StateMatcher {
        @Override
        public BlockState getDisplayedState(long ticks) {
            return shown;
        }
    }

    /**
     * A modonomicon:block matcher that accepts exactly this block, shows its default state and
     * counts toward the total.
     */
    private static StateMatcher block(Block block) {
        return new Matcher(ResourceLocation.fromNamespaceAndPath("modonomicon", "block"), block.defaultBlockState(),
                (level, pos, state) -> state.is(block), true);
    }

    @Test
    void aPentacleScansIntoItsMaterialsAndChalkColours() throws ReflectiveOperationException {
        // Shows Z_SKULL although A_SKULL comes first by id, so the test can see the shown block
        // put ahead of the id order.
        StateMatcher skulls = new Matcher(ResourceLocation.fromNamespaceAndPath("modonomicon", "tag"), Z_SKULL.defaultBlockState(),
                (level, pos, state) -> state.is(SKULLS), true);
        // The any matcher shows air and does not count toward the total, so '_' cells add no
        // material.
        StateMatcher free = new Matcher(ResourceLocation.fromNamespaceAndPath("modonomicon", "any"), Blocks.AIR.defaultBlockState(),
                (level, pos, state) -> true, false);
        // Top layer first: skulls and a candle stand over a white and gold chalk ring.
        DenseMultiblock pentacle = new DenseMultiblock(new String[][]{{"S_C", "__S"}, {"WGW", "W_W"}},
                Map.of('S', skulls, 'C', block(CANDLE), 'W', block(WHITE_CHALK), 'G', block(GOLD_CHALK), '_', free));

        PentacleMaterials.Scan scan = PentacleMaterials.scan(pentacle);

        // Colours come out white then gold, matching the order in which W and G first appear in
        // the bottom layer.
        assertEquals(List.of("white", "gold"), List.copyOf(scan.chalkColors()));
        // Only the skulls and the candle are materials; chalk is not.
        assertEquals(2, scan.materials().size());
        PentacleMaterials.Material skull = scan.materials().getFirst();
        // The tag takes both skulls; the shown one comes first, the rest in id order.
        assertEquals(List.of(Z_SKULL.asItem(), A_SKULL.asItem()), skull.choices().stream().map(ItemStack::getItem).toList());
        // Two S cells give a count of 2, and the representative is the shown skull stacked to that
        // count.
        assertEquals(2, skull.count());
        assertTrue(skull.representative().is(Z_SKULL.asItem()) && skull.representative().getCount() == 2);
        assertEquals(List.of(CANDLE.asItem()), scan.materials().get(1).choices().stream().map(ItemStack::getItem).toList());
        assertEquals(1, scan.materials().get(1).count());
    }

    @Test
    void aBlockWithoutAnItemOrAnEmptyPentacleIsRefused() throws ReflectiveOperationException {
        DenseMultiblock barrier = new DenseMultiblock(new String[][]{{"B"}}, Map.of('B', block(BARRIER)));
        // The barrier has no item, so scan throws IllegalArgumentException with that message
        // prefix.
        IllegalArgumentException noItem = assertThrows(IllegalArgumentException.class, () -> PentacleMaterials.scan(barrier));
        assertTrue(noItem.getMessage().startsWith("Required block has no material item"), noItem.getMessage());
        DenseMultiblock empty = new DenseMultiblock(new String[][]{}, Map.of());
        // A multiblock with no layers is refused as well.
        assertThrows(IllegalArgumentException.class, () -> PentacleMaterials.scan(empty));
        // Calling simulate with a long through MiniPentacleDeployment.invoke on a DenseMultiblock
        // throws NoSuchMethodException.
        assertThrows(NoSuchMethodException.class, () -> MiniPentacleDeployment.invoke(empty, "simulate", 1L));
        // Chalk alone needs no material.
        PentacleMaterials.Scan chalk = PentacleMaterials.scan(new DenseMultiblock(new String[][]{{"W"}}, Map.of('W', block(WHITE_CHALK))));
        // One white glyph gives no materials and the single colour white.
        assertEquals(List.of(), chalk.materials());
        assertEquals(Set.of("white"), chalk.chalkColors());
    }
}
