// Stand-in for Mekanism's TooltipUtils: only the members this mod calls. Builds one tooltip from
// several lines.
package mekanism.client.gui.tooltip;

import java.util.Arrays;
import java.util.List;

import mekanism.api.text.ILangEntry;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class TooltipUtils {
    public static Tooltip create(List<? extends Component> lines) {
        MutableComponent joined = Component.empty();
        for (int index = 0; index < lines.size(); index++) {
            if (index > 0) {
                joined.append("\n");
            }
            joined.append(lines.get(index));
        }
        return Tooltip.create(joined);
    }

    public static Tooltip create(ILangEntry... lines) {
        return create(Arrays.stream(lines).map(ILangEntry::translate).toList());
    }
}
