// Example host: the client half of the loader and the game. It registers the mod's event subscribers,
// posts the client registration events of the mod bus (screens, block-entity renderers, item colours)
// and keeps what they registered, and opens a machine's screen over its menu as the client would
// when the player uses the block. Client and server share this process, so the screen works on the
// server's menu and a button click reaches the menu's server-side handler directly.
package host;

import java.util.Arrays;
import java.util.UUID;

import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientSide {
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final RegisterColorHandlersEvent.Item itemColors = new RegisterColorHandlersEvent.Item();
    private Player player;
    private int lastContainerId;

    /** Registers each @EventBusSubscriber class of the mod on the game bus, on the sides it names. */
    static void registerSubscribers() {
        for (Class<?> subscriber : PluginScan.classes(EventBusSubscriber.class)) {
            // Only the sides in value() are checked. The annotation's bus and modid are ignored,
            // so every subscriber goes on the game bus, whereas NeoForge's loader puts mod-bus
            // subscribers on the mod's own bus.
            if (Arrays.asList(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(FMLEnvironment.dist)) {
                NeoForge.EVENT_BUS.register(subscriber);
            }
        }
    }

    /** Posts the client registration events on the mod bus, as the client does after the registries. */
    ClientSide(IEventBus modBus) {
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(renderers);
        modBus.post(itemColors);
        Minecraft.getInstance().gameMode = new MultiPlayerGameMode();
    }

    /**
     * Opens the screen of the machine at pos: the server makes the machine's menu for the player and
     * the client builds the screen registered for that menu type over it and shows it.
     */
    public Screen openScreen(ServerLevel level, BlockPos pos) {
        BlockEntity tile = level.getBlockEntity(pos);
        if (!(tile instanceof TileEntityMekanism machine) || machine.getMachineType().getContainerType() == null) {
            throw new IllegalStateException("No machine with a menu at " + pos);
        }
        if (player == null) {
            // One player for both halves: menu buttons reach the server's handler with the server's player.
            player = new ServerPlayer(level, UUID.randomUUID());
        }
        // The player stands beside the block, within reach of it.
        player.setPos(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);
        MenuType<?> type = machine.getMachineType().getContainerType().get();
        // The id only ever counts up here, whereas the game's ServerPlayer wraps its container
        // counter back to 1 after 100.
        AbstractContainerMenu menu = type.create(++lastContainerId, player.getInventory(), tile);
        player.containerMenu = menu;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(tile.getBlockState().getBlock());
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player = player;
        minecraft.setScreen(MenuScreens.create(type, menu, player.getInventory(),
                Component.translatable("block." + id.getNamespace() + "." + id.getPath())));
        return minecraft.screen;
    }
}
