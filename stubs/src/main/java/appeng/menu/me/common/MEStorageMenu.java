// Stand-in for AE2's MEStorageMenu: only the members this mod calls. The terminal of one ME
// storage, opened by a player.
package appeng.menu.me.common;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.menu.AEBaseMenu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

public class MEStorageMenu extends AEBaseMenu {
    private final MEStorage storage;
    private final IActionSource source;

    public MEStorageMenu(MenuType<?> type, int id, Player player, MEStorage storage) {
        super(type, id, player);
        this.storage = storage;
        this.source = IActionSource.ofPlayer(player);
    }

    public MEStorage getStorage() {
        return storage;
    }

    /** A click on a key of the terminal while carrying a container: fills it. */
    public void fillHeldItem(AEKey what) {
        handleFillingHeldItem(storage, source, what);
    }

    /** A click on the terminal's grid while carrying a filled container: empties it. */
    public void emptyHeldItem() {
        handleEmptyHeldItem(storage, source);
    }
}
