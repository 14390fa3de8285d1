// Stand-in for Minecraft's MutableComponent: only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String contents;
    private final Object[] args;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String contents, Object[] args, boolean translatable) {
        this.contents = contents;
        this.args = args;
        this.translatable = translatable;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(Component.plain(contents, args, translatable));
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents, args, translatable);
        copy.siblings.addAll(siblings);
        copy.styles.addAll(styles);
        return copy;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        styles.addAll(List.of(formats));
        return this;
    }

    @Override
    public String toString() {
        // Minecraft's toString prints the component's structure, not its plain text as here.
        return getString();
    }
}
