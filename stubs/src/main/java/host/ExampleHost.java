// Example host: a plain stand-in for the NeoForge loader and the game. It does the loader's part and
// no more: it builds the mod bus with the real event bus library, loads the mod, posts the events the
// mod listens for and runs a game-server stand-in. Tests and tries call start() and then use the mod.
package host;

import appeng.core.AppEngBootstrap;

import com.example.mekanismmagic.MekanismMagic;
import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import de.ellpeck.naturesaura.blocks.ModBlocks;
import de.ellpeck.naturesaura.items.ModItems;

import java.lang.invoke.MethodHandles;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.RecordingJei;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.RecordingJade;

public final class ExampleHost {
    /** The mods this host "installs" beside the mod itself. */
    public static final List<String> INSTALLED = List.of("minecraft", "neoforge", "mekanism", "naturesaura",
            "forbidden_arcanus", "ars_nouveau", "ae2", "mekenergistics", "mekextras", "jade", "jei", "occultism", "appflux");

    private static ExampleHost instance;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final MekanismMagic mod;
    /** JEI and Jade as this host runs them, recording what the mod's plugins register. */
    public RecordingJei jei = new RecordingJei();
    public final RecordingJade jade = new RecordingJade();

    private ExampleHost() {
        for (String id : INSTALLED) {
            // Every installed mod gets the same version string here, whereas the loader reads each
            // mod's version from that mod's metadata.
            ModList.get().add(new ModContainer(id, "1.21.1"));
        }
        // Forbidden & Arcanus's own loading: its items and its data pack registries.
        FARegistries.bootstrap(server.registryAccess());
        // Nature's Aura's own loading: its blocks and items are registered before any mod looks them up.
        for (Class<?> content : List.of(ModBlocks.class, ModItems.class)) {
            try {
                MethodHandles.lookup().ensureInitialized(content);
            } catch (IllegalAccessException unreachable) {
                throw new IllegalStateException(unreachable);
            }
        }
        // AE2's own loading: its ME interface block, registered on the mod bus before the mod's listeners.
        AppEngBootstrap.register(modBus);
        // The config folder: a fresh one for each run, so no run sees another's settings.
        try {
            net.neoforged.fml.config.ModConfig.folder = java.nio.file.Files.createTempDirectory("example-host-config");
        } catch (java.io.IOException failure) {
            throw new java.io.UncheckedIOException(failure);
        }
        ModContainer container = new ModContainer(MekanismMagic.MODID, "1.0.0");
        ModList.get().add(container);
        ClientSide.registerSubscribers();
        mod = new MekanismMagic(modBus, container);
        // The loader's registry phase: blocks, then items, then block entity types and menus.
        for (Registry<?> registry : List.<Registry<?>>of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, NeoForgeRegistries.CONDITION_SERIALIZERS)) {
            // RegisterEvent is posted only for these five registries and in this order, whereas
            // NeoForge's loader posts it for every registry.
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        client = FMLEnvironment.dist.isClient() ? new ClientSide(modBus) : null;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
        jade.load(PluginScan.find(WailaPlugin.class, IWailaPlugin.class));
        reloadJei();
    }

    /** The client: what its registration events got, and the machine screens it opens. */
    public final ClientSide client;

    /** Opens the screen of the machine at pos over its menu, as a player using the block would. */
    public net.minecraft.client.gui.screens.Screen openScreen(BlockPos pos) {
        return client.openScreen(level(), pos);
    }

    /**
     * The client gets the server's recipe set (on joining, or after a reload): its level shows the
     * server's recipes and NeoForge posts RecipesUpdatedEvent.
     */
    public void syncClientRecipes() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            // The client level is made on the first sync only and then kept. Unlike the game, no
            // recipe packet refills it on later syncs; each later sync only posts the event again.
            minecraft.level = new ClientLevel(server.getRecipeManager(), server.registryAccess());
        }
        NeoForge.EVENT_BUS.post(new RecipesUpdatedEvent(minecraft.level.getRecipeManager()));
    }

    /** Runs the mod's JEI plugins afresh, as JEI does whenever the client gets a recipe set. */
    public void reloadJei() {
        jei = new RecordingJei();
        jei.load(PluginScan.find(JeiPlugin.class, IModPlugin.class));
    }

    /** The game server: one level (the overworld) and one recipe manager. */
    public final MinecraftServer server = new MinecraftServer();

    public ServerLevel level() {
        return server.overworld();
    }

    /** Places the block at pos, as a player would, and returns the block entity it made (or null). */
    public BlockEntity place(Block block, BlockPos pos) {
        level().setBlockAndUpdate(pos, block.defaultBlockState());
        return level().getBlockEntity(pos);
    }

    /** A player clicks the block the hit names with the stack in the main hand, and the block handles it. */
    public net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack,
            net.minecraft.world.phys.BlockHitResult hit) {
        // A fresh player is made for each click, and the stack goes straight to the block state.
        // It is never put in that player's hand, unlike a real use, where the block reads the held
        // item.
        net.minecraft.world.entity.player.Player player = new net.minecraft.server.level.ServerPlayer(level(), java.util.UUID.randomUUID());
        return level().getBlockState(hit.getBlockPos()).useItemOn(stack, level(), player,
                net.minecraft.world.InteractionHand.MAIN_HAND, hit);
    }

    /** Runs the server for that many ticks. */
    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
        }
    }

    /** Adds a recipe as a data pack would; call reloadRecipes afterwards to let the mod see the new set. */
    public <T> RecipeHolder<T> addRecipe(RecipeType<T> type, RecipeHolder<T> recipe) {
        return server.getRecipeManager().addRecipe(type, recipe);
    }

    /** Ends a data pack reload: the server syncs the new recipe set to everyone. */
    public void reloadRecipes() {
        // Unlike a real reload, nothing is read from data packs. Only the sync event is posted,
        // over whatever recipes addRecipe put in the manager.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
    }

    /** Loads the mod once per process, as the game does, and returns the running host. */
    public static synchronized ExampleHost start() {
        if (instance == null) {
            instance = new ExampleHost();
        }
        return instance;
    }

    public static void main(String[] args) {
        start();
        System.out.println("mekanism_magic loaded; integration modules: " + MekanismMagic.MODULES.size());
        System.out.println("Blocks: " + ours(net.minecraft.core.registries.BuiltInRegistries.BLOCK.keySet()));
        System.out.println("Block entity types: " + ours(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet()).size()
                + "; menus: " + ours(net.minecraft.core.registries.BuiltInRegistries.MENU.keySet()).size()
                + "; items: " + ours(net.minecraft.core.registries.BuiltInRegistries.ITEM.keySet()).size());
        System.out.println("JEI categories: " + instance.jei.categories.keySet().stream().map(type -> type.getUid().toString()).toList()
                + "; Jade providers: " + instance.jade.dataProviders.keySet().stream().map(p -> p.getUid().toString()).toList());
    }

    private static java.util.List<String> ours(java.util.Set<net.minecraft.resources.ResourceLocation> ids) {
        return ids.stream().filter(id -> id.getNamespace().equals(MekanismMagic.MODID)).map(id -> id.getPath()).sorted().toList();
    }
}
