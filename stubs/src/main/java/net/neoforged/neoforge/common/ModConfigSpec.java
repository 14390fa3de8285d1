// Stand-in for NeoForge's ModConfigSpec: only the members this mod calls. A spec of named values kept
// in a plain "name = value" file: ModContainer.registerConfig loads the file, and save() writes it.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ModConfigSpec {
    private final Map<String, BooleanValue> values = new LinkedHashMap<>();
    private Path file;

    private ModConfigSpec() {
    }

    /** Takes the values the file holds (the defaults stay where it has none) and keeps it to save to. */
    public void load(Path file) {
        this.file = file;
        try {
            if (!Files.exists(file)) return;
            for (String line : Files.readAllLines(file)) {
                String[] entry = line.split("=", 2);
                BooleanValue value = entry.length == 2 ? values.get(entry[0].trim()) : null;
                // Any text other than true, in any case, reads as false here, while NeoForge's
                // spec resets a value that is not a valid boolean to its default.
                if (value != null) value.value = Boolean.parseBoolean(entry[1].trim());
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    public void save() {
        StringBuilder text = new StringBuilder();
        values.forEach((name, value) -> text.append(name).append(" = ").append(value.value).append('\n'));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    public static final class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();

        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue value = new BooleanValue(spec, defaultValue);
            spec.values.put(name, value);
            return value;
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    /** A value is read only once its spec is registered and loaded. */
    public static final class BooleanValue {
        private final ModConfigSpec spec;
        private boolean value;

        private BooleanValue(ModConfigSpec spec, boolean defaultValue) {
            this.spec = spec;
            this.value = defaultValue;
        }

        public Boolean get() {
            if (spec.file == null) throw new IllegalStateException("Cannot get a config value before the config is loaded");
            return value;
        }

        public void set(Boolean value) {
            this.value = value;
        }

        public void save() {
            spec.save();
        }
    }
}
