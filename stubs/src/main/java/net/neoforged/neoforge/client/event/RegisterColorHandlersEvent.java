// Stand-in for NeoForge's RegisterColorHandlersEvent: only the members this mod calls. A mod-bus
// event; the item tints registered are kept by item.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class RegisterColorHandlersEvent extends Event {
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<ItemLike, ItemColor> colors = new LinkedHashMap<>();

        public void register(ItemColor color, ItemLike... items) {
            for (ItemLike item : items) {
                colors.put(item, color);
            }
        }

        public Map<ItemLike, ItemColor> colors() {
            return colors;
        }
    }
}
