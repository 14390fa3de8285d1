// Stand-in for AE2's IActionSource: only the members this mod calls.
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/** Who asks for a network operation: a player, a machine, or nobody. */
public interface IActionSource {
    Optional<Player> player();

    Optional<IActionHost> machine();

    static IActionSource ofMachine(IActionHost host) {
        return new Source(null, host);
    }

    static IActionSource ofPlayer(Player player) {
        return new Source(player, null);
    }

    static IActionSource empty() {
        return new Source(null, null);
    }

    record Source(Player who, IActionHost host) implements IActionSource {
        @Override
        public Optional<Player> player() {
            return Optional.ofNullable(who);
        }

        @Override
        public Optional<IActionHost> machine() {
            return Optional.ofNullable(host);
        }
    }
}
