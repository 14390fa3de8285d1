// Stand-in for AE2's AEBaseMenu: only the members this mod calls. It fills and empties the
// carried container item, one unit of the key at a time, through the container item strategies.
package appeng.menu;

import appeng.api.behaviors.ContainerItemStrategies;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class AEBaseMenu extends AbstractContainerMenu {
    private final Player player;

    protected AEBaseMenu(MenuType<?> type, int id, Player player) {
        super(type, id);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * This is always true, so the menu never closes on its own. AE2's menu checks that its host
     * still exists and that the player is still within reach.
     */
    public boolean stillValid(Player who) {
        return true;
    }

    /** Moves one unit of the key from the storage into the carried container. */
    protected final void handleFillingHeldItem(MEStorage source, IActionSource actionSource, AEKey what) {
        ContainerItemStrategies.CarriedItem held = ContainerItemStrategies.findCarriedContextForKey(what, player, this);
        if (held == null) {
            return;
        }
        long amount = what.getAmountPerUnit();
        long fits = held.insert(what, amount, Actionable.SIMULATE);
        long extracted = fits <= 0 ? 0 : source.extract(what, fits, Actionable.MODULATE, actionSource);
        if (extracted <= 0) {
            return;
        }
        long inserted = held.insert(what, extracted, Actionable.MODULATE);
        if (inserted < extracted) {
            source.insert(what, extracted - inserted, Actionable.MODULATE, actionSource);
        }
        if (inserted > 0) {
            held.playFillSound(player, what);
        }
    }

    /** Moves one unit of the carried container's content into the storage. */
    protected final void handleEmptyHeldItem(MEStorage sink, IActionSource actionSource) {
        ContainerItemStrategies.CarriedItem held = ContainerItemStrategies.findCarriedContext(player, this);
        GenericStack content = held == null ? null : held.getExtractableContent();
        if (content == null) {
            return;
        }
        long amount = content.what().getAmountPerUnit();
        long available = held.extract(content.what(), amount, Actionable.SIMULATE);
        long fits = available <= 0 ? 0 : sink.insert(content.what(), available, Actionable.SIMULATE, actionSource);
        long extracted = fits <= 0 ? 0 : held.extract(content.what(), fits, Actionable.MODULATE);
        if (extracted > 0) {
            sink.insert(content.what(), extracted, Actionable.MODULATE, actionSource);
            held.playEmptySound(player, content.what());
        }
    }
}
