// Example host: finds the mod's classes that carry a plugin annotation (as the loader's scan data
// lets JEI and Jade do) by reading the class files' annotations with ASM, then makes one of each.
package host;

import com.example.mekanismmagic.MekanismMagic;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class PluginScan {
    private PluginScan() {
    }

    /** A new instance of every class of the mod annotated with the annotation, as the plugin type. */
    public static <T> List<T> find(Class<? extends Annotation> annotation, Class<T> pluginType) {
        return classes(annotation).stream().map(type -> {
            try {
                return pluginType.cast(type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Cannot create plugin " + type.getName(), failure);
            }
        }).toList();
    }

    /** Every class of the mod annotated with the annotation, loaded but not made (as the loader's event-subscriber scan). */
    public static List<Class<?>> classes(Class<? extends Annotation> annotation) {
        String descriptor = Type.getDescriptor(annotation);
        try {
            Path root = Path.of(MekanismMagic.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // Only the mod's own package under its code source is walked, so plugins of other mods
            // are never found, whereas JEI and Jade read every mod's scan data.
            try (Stream<Path> files = Files.walk(root.resolve(MekanismMagic.class.getPackageName().replace('.', '/')))) {
                List<String> names = files.filter(file -> file.toString().endsWith(".class") && annotated(file, descriptor))
                        .sorted().map(file -> root.relativize(file).toString()).toList();
                List<Class<?>> classes = new java.util.ArrayList<>();
                for (String classFile : names) {
                    classes.add(Class.forName(classFile.substring(0, classFile.length() - ".class".length())
                            .replace('/', '.').replace('\\', '.')));
                }
                return classes;
            }
        } catch (URISyntaxException | IOException | ClassNotFoundException failure) {
            throw new IllegalStateException("Cannot scan the mod's classes", failure);
        }
    }

    private static boolean annotated(Path file, String descriptor) {
        boolean[] found = {false};
        try (InputStream in = Files.newInputStream(file)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    found[0] |= desc.equals(descriptor);
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (IOException unreadable) {
            return false;
        }
        return found[0];
    }
}
