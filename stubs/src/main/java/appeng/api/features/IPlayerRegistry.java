// Stand-in for AE2's IPlayerRegistry: only the members this mod calls. One mapping for the process.
package appeng.api.features;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Maps player profiles to the small ids grid nodes store. */
public interface IPlayerRegistry {
    /**
     * Ignores the level and keeps one unsaved mapping, whereas AE2 keeps a mapping per server that
     * is saved with the world.
     */
    static IPlayerRegistry getMapping(Level level) {
        return Mapping.INSTANCE;
    }

    int getPlayerId(UUID profileId);

    @Nullable
    UUID getProfileId(int playerId);

    final class Mapping implements IPlayerRegistry {
        private static final Mapping INSTANCE = new Mapping();
        private final List<UUID> profiles = new ArrayList<>();

        @Override
        public synchronized int getPlayerId(UUID profileId) {
            int id = profiles.indexOf(profileId);
            if (id < 0) {
                profiles.add(profileId);
                id = profiles.size() - 1;
            }
            return id;
        }

        @Override
        public synchronized UUID getProfileId(int playerId) {
            return playerId >= 0 && playerId < profiles.size() ? profiles.get(playerId) : null;
        }
    }
}
