/*
 * Registers the test items and one entity type under the na_test namespace. Adds Nature's Aura
 * altar, tree ritual, animal spawner and offering recipes to the host, once, when the class is
 * first loaded. The recipes are picked so that tests can cover one input with two outputs,
 * catalysts that need the library, and an offering lookup that has to skip a recipe. nextPos and
 * playerAt give each test a fresh machine position and a player beside it.
 */
package com.example.mekanismmagic.naturesaura;

import de.ellpeck.naturesaura.recipes.AltarRecipe;
import de.ellpeck.naturesaura.recipes.AnimalSpawnerRecipe;
import de.ellpeck.naturesaura.recipes.ModRecipes;
import de.ellpeck.naturesaura.recipes.OfferingRecipe;
import de.ellpeck.naturesaura.recipes.TreeRitualRecipe;

import host.ExampleHost;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Items and Nature's Aura recipes of the tests, added to the host once as a data pack would. */
final class NaTestContent {
    /**
     * These fields are declared above the static block, so Java creates every item before the
     * recipes below refer to them.
     */
    static final Item ORE = item("ore");
    static final Item GEM = item("gem");
    static final Item DUST = item("dust");
    static final Item CATALYST = item("catalyst");
    static final Item SECOND_CATALYST = item("second_catalyst");
    static final Item THIRD_CATALYST = item("third_catalyst");
    static final Item SHARD = item("shard");
    static final Item SAPLING = item("sapling");
    static final Item LEAF = item("leaf");
    static final Item BARK = item("bark");
    static final Item TOTEM = item("totem");
    static final Item SEED = item("seed");
    static final Item WHEAT = item("wheat");
    static final Item OFFER = item("offer");
    static final Item START = item("start");
    static final Item GIFT = item("gift");
    static final EntityType<Object> BEAST =
            BuiltInRegistries.ENTITY_TYPE.register(id("beast"), new EntityType<>());
    /**
     * Starts at 400, so the first nextPos call returns z 403.
     */
    private static int nextZ = 400;

    static {
        ExampleHost host = ExampleHost.start();
        // ORE smelts to GEM with no catalyst; with CATALYST it may also become DUST (two choices).
        altar(host, "ore_to_gem", ORE, GEM, Ingredient.EMPTY, 1_000, 10);
        // The arguments after the catalyst are aura then time, so the dust route costs 500 aura
        // against the gem route's 1 000, both with time 10.
        altar(host, "ore_to_dust", ORE, DUST, Ingredient.of(CATALYST), 500, 10);
        // The shard recipes need no aura at all (0) and have half the ore recipes' time.
        altar(host, "shard_to_gem", SHARD, GEM, Ingredient.of(SECOND_CATALYST), 0, 5);
        // A third catalyst kind gives the catalyst library one slot beyond the two physical ones.
        altar(host, "shard_to_dust", SHARD, DUST, Ingredient.of(THIRD_CATALYST), 0, 5);
        host.addRecipe(ModRecipes.TREE_RITUAL_TYPE, new RecipeHolder<>(id("totem"), new TreeRitualRecipe(
                Ingredient.of(SAPLING), new ItemStack(TOTEM), 10, List.of(Ingredient.of(LEAF), Ingredient.of(LEAF),
                Ingredient.of(BARK)))));
        host.addRecipe(ModRecipes.ANIMAL_SPAWNER_TYPE, new RecipeHolder<>(id("beast"), new AnimalSpawnerRecipe(
                BEAST, 2_000, 10, List.of(Ingredient.of(SEED), Ingredient.of(new ItemStack(WHEAT, 2))))));
        host.addRecipe(ModRecipes.OFFERING_TYPE, new RecipeHolder<>(id("gift"), new OfferingRecipe(
                Ingredient.of(new ItemStack(OFFER, 2)), Ingredient.of(START), new ItemStack(GIFT))));
        // Offers with another start item: this recipe is scanned first, so a lookup with START must pass it by.
        host.addRecipe(ModRecipes.OFFERING_TYPE, new RecipeHolder<>(id("boon"), new OfferingRecipe(
                Ingredient.of(new ItemStack(OFFER, 2)), Ingredient.of(SEED), new ItemStack(TOTEM))));
        // Called last, after every addRecipe, in the way a data pack reload would follow its
        // recipes.
        host.reloadRecipes();
    }

    private NaTestContent() {
    }

    /** A fresh position for one machine, away from every other test's. */
    static synchronized BlockPos nextPos() {
        // Synchronized, so two callers never get the same z; steps of 3 leave two empty blocks
        // between machines, giving 403, 406, 409 and so on.
        nextZ += 3;
        return new BlockPos(40, 64, nextZ);
    }

    /** A player standing beside the machine at pos. */
    static ServerPlayer playerAt(BlockPos pos) {
        ServerPlayer player = new ServerPlayer(ExampleHost.start().level(), UUID.randomUUID());
        // Centred on the machine's x, at its height, one block past it along z (z + 1.5).
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 1.5);
        return player;
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("na_test", path);
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.register(id(name), new Item(new Item.Properties()));
    }

    private static void altar(ExampleHost host, String name, Item input, Item output, Ingredient catalyst, int aura,
            int time) {
        // The input becomes a one-item ingredient and the output a one-count stack; the catalyst
        // is passed as given, and Ingredient.EMPTY means no catalyst, as in ore_to_gem.
        host.addRecipe(ModRecipes.ALTAR_TYPE, new RecipeHolder<>(id(name),
                new AltarRecipe(Ingredient.of(input), new ItemStack(output), catalyst, aura, time)));
    }
}
