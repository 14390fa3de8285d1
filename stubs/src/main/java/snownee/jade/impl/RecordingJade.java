// Stand-in for Jade's plugin loader and tooltip round trip: records the providers a plugin registers,
// then, for a block the player looks at, runs the server data providers, sends their tag to the
// client (as a copy) and collects the lines the client component providers add.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class RecordingJade implements IWailaCommonRegistration, IWailaClientRegistration {
    /**
     * Keyed by provider, so registering one provider again for another class keeps only the last
     * class, while Jade keeps each registration.
     */
    public final Map<IServerDataProvider<BlockAccessor>, Class<? extends BlockEntity>> dataProviders = new LinkedHashMap<>();
    public final Map<IBlockComponentProvider, Class<? extends Block>> components = new LinkedHashMap<>();
    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };

    /**
     * Calls every plugin's register, then every plugin's registerClient, in one run; Jade calls
     * registerClient only on the client.
     */
    public void load(List<IWailaPlugin> plugins) {
        plugins.forEach(plugin -> plugin.register(this));
        plugins.forEach(plugin -> plugin.registerClient(this));
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.put(provider, blockEntityClass);
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        components.put(provider, blockClass);
    }

    /** The tooltip lines a player looking at the block entity sees. */
    public List<Component> lookAt(BlockEntity tile, Player player) {
        CompoundTag sent = new CompoundTag();
        BlockAccessor clientSide = new BlockAccessor(tile.getLevel(), player, tile, sent);
        dataProviders.forEach((provider, type) -> {
            if (type.isInstance(tile) && provider.shouldRequestData(clientSide)) {
                provider.appendServerData(sent, new BlockAccessor(tile.getLevel(), player, tile, sent));
            }
        });
        BlockAccessor received = new BlockAccessor(tile.getLevel(), player, tile, sent.copy());
        List<Component> lines = new ArrayList<>();
        Block block = tile.getBlockState().getBlock();
        components.forEach((provider, type) -> {
            if (type.isInstance(block)) {
                provider.appendTooltip(lines::add, received, CONFIG);
            }
        });
        return lines;
    }
}
