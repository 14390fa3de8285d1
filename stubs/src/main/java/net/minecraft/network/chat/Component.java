// Stand-in for Minecraft's Component: only the members this mod calls.
package net.minecraft.network.chat;

import java.util.Arrays;

public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args, true);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, new Object[0], false);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** Plain text of a component: the literal, or the key followed by its arguments. */
    static String plain(String contents, Object[] args, boolean translatable) {
        if (!translatable || args.length == 0) {
            return contents;
        }
        // Gives the key followed by the argument list, as "key[a, b]"; Minecraft formats the
        // translated text with the arguments instead.
        return contents + Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : String.valueOf(arg))
                .toList();
    }
}
