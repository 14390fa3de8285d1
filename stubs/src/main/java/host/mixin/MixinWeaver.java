// Example host: applies the mod's mixins with sponge-mixin's transformer, as NeoForge's loader does
// when it loads a class. It runs once over the compiled classes (Maven's process-classes phase) and
// rewrites the target stand-in classes in place, so tests and runs use one plain class loader.
package host.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.ExampleHost;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinWeaver {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";
    private static final String SYNTHETIC = "org/spongepowered/asm/synthetic/";
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern REQUIRED = Pattern.compile("^\\s*requiredMods\\s*=\\s*\\[([^]]*)]");

    private MixinWeaver() {
    }

    public static void main(String[] args) throws Exception {
        Path classes = Path.of(args.length > 0 ? args[0] : "target/classes");
        System.out.println("mixins applied to " + weave(classes) + " classes in " + classes);
    }

    /** Weaves every target class found under the folder; classes woven before are left alone. */
    public static int weave(Path classes) throws Exception {
        List<String> configs = configs(classes.resolve("META-INF/neoforge.mods.toml"));
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // The host runs the client and its integrated server, so client mixins apply as well.
        MixinEnvironment environment = MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = ((HostMixinService) MixinService.getService()).createTransformer();

        int woven = 0;
        Set<String> synthetic = new TreeSet<>();
        for (String target : targets(classes, configs)) {
            Path file = classes.resolve(target + ".class");
            if (!Files.exists(file)) {
                continue; // the target of an optional mixin whose mod is not here
            }
            byte[] bytes = Files.readAllBytes(file);
            if (woven(bytes)) {
                continue;
            }
            byte[] result = transformer.transformClassBytes(target.replace('/', '.'), target.replace('/', '.'), bytes);
            Files.write(file, result);
            woven++;
            new ClassReader(result).accept(new ClassRemapper(new ClassNode(), new Remapper() {
                @Override
                public String map(String internalName) {
                    if (internalName.startsWith(SYNTHETIC)) {
                        synthetic.add(internalName);
                    }
                    return internalName;
                }
            }), 0);
        }
        // Classes the transformer generates on demand (the argument bundles of @ModifyArgs).
        for (String name : synthetic) {
            // These classes are written out ahead of time, because no transformer runs when they
            // are loaded later through the plain class loader.
            byte[] bytes = transformer.generateClass(environment, name.replace('/', '.'));
            if (bytes != null) {
                Path file = classes.resolve(name + ".class");
                Files.createDirectories(file.getParent());
                Files.write(file, bytes);
            }
        }
        return woven;
    }

    /** The mixin configs the mod's metadata names, leaving out those whose required mods are absent. */
    static List<String> configs(Path modsToml) throws IOException {
        List<String> configs = new ArrayList<>();
        List<String> lines = new ArrayList<>(Files.readAllLines(modsToml));
        lines.add("[end]");
        boolean mixins = false;
        boolean present = true;
        String config = null;
        for (String line : lines) {
            // Lines are matched one at a time rather than parsed as TOML. A config or requiredMods
            // entry is seen only when it sits on a single line with double quotes.
            Matcher name = CONFIG.matcher(line);
            Matcher required = REQUIRED.matcher(line);
            if (line.trim().startsWith("[")) {
                if (config != null && present) {
                    configs.add(config);
                }
                mixins = line.trim().equals("[[mixins]]");
                present = true;
                config = null;
            } else if (mixins && name.find()) {
                config = name.group(1);
            } else if (mixins && required.find()) {
                present = Arrays.stream(required.group(1).split(",")).map(mod -> mod.replace("\"", "").trim())
                        .filter(mod -> !mod.isEmpty()).allMatch(ExampleHost.INSTALLED::contains);
            }
        }
        return configs;
    }

    /** Internal names of the classes the configs' mixins target, read from their @Mixin annotations. */
    static Set<String> targets(Path classes, List<String> configs) throws IOException {
        Set<String> targets = new TreeSet<>();
        for (String config : configs) {
            JsonObject json = JsonParser.parseString(Files.readString(classes.resolve(config))).getAsJsonObject();
            String pkg = json.get("package").getAsString().replace('.', '/') + "/";
            for (String side : List.of("mixins", "client", "server")) {
                if (!json.has(side)) {
                    continue;
                }
                for (JsonElement mixin : json.getAsJsonArray(side)) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(classes.resolve(pkg + mixin.getAsString().replace('.', '/') + ".class")))
                            .accept(node, ClassReader.SKIP_CODE);
                    for (AnnotationNode annotation : node.invisibleAnnotations) {
                        if (annotation.desc.equals(MIXIN)) {
                            for (int i = 0; i < annotation.values.size(); i += 2) {
                                for (Object value : annotation.values.get(i + 1) instanceof List<?> list ? list : List.of()) {
                                    targets.add(value instanceof Type type ? type.getInternalName() : ((String) value).replace('.', '/'));
                                }
                            }
                        }
                    }
                }
            }
        }
        return targets;
    }

    private static boolean woven(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        for (MethodNode method : node.methods) {
            if (method.visibleAnnotations != null
                    && method.visibleAnnotations.stream().anyMatch(annotation -> annotation.desc.equals(MERGED))) {
                return true;
            }
        }
        return false;
    }
}
