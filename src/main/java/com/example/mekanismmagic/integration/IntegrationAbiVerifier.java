/*
 * Reads a build-generated JSON manifest from the classpath that lists the classes, fields and
 * methods an integration was compiled against. It then parses the installed class files with ASM
 * and checks that each entry still exists with the expected kind, staticness, finality, supertype
 * chain and access from the recorded caller. requireCompatible finds resources through this
 * class's loader, falling back to the thread context loader. It gathers failures into one sorted
 * set and throws a single IllegalStateException if any are found. Successful results are
 * remembered per loader, integration id and side, so repeated calls return early; each Inspection
 * caches parsed classes for one pass only.
 */
package com.example.mekanismmagic.integration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;

/** Checks the build-generated compatibility ABI manifest against the installed classes. */
public final class IntegrationAbiVerifier {
    public static final String MANIFEST = "META-INF/mekanism_magic/compatibility-abi.json";
    /**
     * Keyed by loader, id and side, so a different loader or a client/server switch triggers a
     * fresh verification.
     */
    private static final Set<CheckedIntegration> CHECKED = ConcurrentHashMap.newKeySet();
    private static final Logger LOGGER = LogUtils.getLogger();

    private IntegrationAbiVerifier() {}

    public static void requireCompatible(String integrationId) {
        ClassLoader loader = IntegrationAbiVerifier.class.getClassLoader();
        // On a non-client distribution, entries flagged clientOnly are skipped both here and in
        // the logged counts.
        boolean includeClient = FMLEnvironment.dist == Dist.CLIENT;
        CheckedIntegration checked = new CheckedIntegration(loader, integrationId, includeClient);
        // The contains check and the later add are separate steps, so two threads can both verify;
        // the add at the logging step lets only one of them log.
        if (CHECKED.contains(checked)) return;
        // The own loader is tried first; the context loader is consulted only when that returns
        // null and it is a different, non-null loader.
        ResourceLookup resources = path -> {
            InputStream input = loader.getResourceAsStream(path);
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            return input == null && context != null && context != loader ? context.getResourceAsStream(path) : input;
        };
        try {
            JsonObject requirements = readRequirements(integrationId, resources);
            List<String> failures = inspectRequirements(requirements, resources, includeClient);
            if (!failures.isEmpty()) {
                // At most 12 failures are listed; with 15 failures, 12 lines are shown followed by
                // "... 3 more".
                String summary = String.join("\n - ", failures.stream().limit(12).toList());
                throw new IllegalStateException(
                        "Incompatible installed API members (not a version-number mismatch):\n - " + summary
                                + (failures.size() > 12 ? "\n - ... " + (failures.size() - 12) + " more" : ""));
            }
            // A TreeMap keeps the logged ids sorted; ids with no installed version show as
            // "absent".
            TreeMap<String, String> installed = new TreeMap<>();
            installed.put(integrationId, ModCompatibility.installedVersion(integrationId).orElse("absent"));
            // compiledAgainst is optional; only its keys are used to look up installed versions,
            // while the whole object is logged as the baseline.
            if (requirements.has("compiledAgainst") && requirements.get("compiledAgainst").isJsonObject()) {
                for (String id : requirements.getAsJsonObject("compiledAgainst").keySet()) {
                    installed.put(id, ModCompatibility.installedVersion(id).orElse("absent"));
                }
            }
            // add returns false when another thread recorded the same key first, so the success
            // line is logged once per key.
            if (CHECKED.add(checked)) {
                LOGGER.info(
                        "Verified {} integration ABI: installed={}, classes={}, fields={}, methods={}, client={}, compile baseline={} (not a version restriction)",
                        integrationId, installed,
                        checkedCount(requirements, "classes", includeClient),
                        checkedCount(requirements, "fields", includeClient),
                        checkedCount(requirements, "methods", includeClient),
                        includeClient, requirements.get("compiledAgainst"));
            }
        } catch (IOException | RuntimeException failure) {
            // Every IOException or RuntimeException is wrapped into one IllegalStateException
            // carrying the inner message. This includes manifest errors, malformed requirements
            // and the failure summary thrown above.
            throw new IllegalStateException("Cannot verify Mekanism Magic's " + integrationId
                    + " integration: " + failure.getMessage()
                    + "\nStartup stopped before omitting saved machine registrations or inventories.", failure);
        }
    }

    /**
     * Applies the same clientOnly filter as Inspection, so the logged numbers match what was
     * checked; e.g. 5 methods with 2 clientOnly on a server gives 3. It runs only after inspect
     * has required all three arrays to exist.
     */
    private static int checkedCount(JsonObject requirements, String collection, boolean includeClient) {
        int count = 0;
        for (JsonElement entry : requirements.getAsJsonArray(collection)) {
            JsonObject object = entry.getAsJsonObject();
            if (includeClient || !object.has("clientOnly") || !object.get("clientOnly").getAsBoolean()) count++;
        }
        return count;
    }

    private static JsonObject readRequirements(String integrationId, ResourceLookup resources) throws IOException {
        JsonObject manifest;
        // A null stream means neither loader could find the manifest; try-with-resources closes
        // the stream once parsing ends.
        try (InputStream input = resources.open(MANIFEST)) {
            if (input == null) {
                throw new IllegalStateException("Missing generated compatibility ABI manifest: " + MANIFEST);
            }
            manifest = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Only schemaVersion 1 is accepted, and integrations must be an object keyed by
        // integration id.
        if (!manifest.has("schemaVersion") || manifest.get("schemaVersion").getAsInt() != 1
                || !manifest.has("integrations") || !manifest.get("integrations").isJsonObject()) {
            throw new IllegalStateException("Unsupported compatibility ABI manifest schema");
        }
        JsonElement entry = manifest.getAsJsonObject("integrations").get(integrationId);
        if (entry == null || !entry.isJsonObject()) {
            throw new IllegalStateException("Missing generated compatibility requirements for " + integrationId);
        }
        JsonObject requirements = entry.getAsJsonObject();
        // A missing or empty classes array is rejected, so an integration cannot pass with no
        // class checks at all.
        if (!requirements.has("classes") || !requirements.get("classes").isJsonArray()
                || requirements.getAsJsonArray("classes").isEmpty()) {
            throw new IllegalStateException("Empty compatibility requirements for " + integrationId);
        }
        return requirements;
    }

    /**
     * This overload always includes clientOnly entries.
     */
    public static List<String> inspectRequirements(JsonObject requirements, ResourceLookup resources) {
        return inspectRequirements(requirements, resources, true);
    }

    public static List<String> inspectRequirements(JsonObject requirements, ResourceLookup resources,
            boolean includeClient) {
        // A new Inspection is created per call, so its caches and failures never carry over
        // between passes.
        return new Inspection(resources, includeClient).inspect(requirements);
    }

    @FunctionalInterface
    public interface ResourceLookup {
        /**
         * Returns null when the path does not exist; an IOException propagates from
         * readRequirements but is recorded as a read failure inside shape.
         */
        InputStream open(String path) throws IOException;
    }

    /**
     * Holds the state of one pass. shapes caches parsed classes, absent caches names that could
     * not be read, and checkedHierarchies stops shared ancestors from being walked twice.
     */
    private static final class Inspection {
        private final ResourceLookup resources;
        private final boolean includeClient;
        private final Map<String, Shape> shapes = new HashMap<>();
        private final Set<String> absent = new HashSet<>();
        private final Set<String> checkedHierarchies = new HashSet<>();
        /**
         * A TreeSet removes duplicate messages, e.g. the same missing class reached by several
         * members, and returns them in sorted order.
         */
        private final Set<String> failures = new TreeSet<>();

        Inspection(ResourceLookup resources, boolean includeClient) {
            this.resources = resources;
            this.includeClient = includeClient;
        }

        List<String> inspect(JsonObject requirements) {
            // All three arrays are validated before any class is read, so malformed input throws
            // instead of yielding partial failures.
            for (String collection : List.of("classes", "fields", "methods")) {
                if (!requirements.has(collection) || !requirements.get(collection).isJsonArray()) {
                    throw new IllegalArgumentException("Malformed ABI requirements: " + collection);
                }
            }
            for (JsonElement element : requirements.getAsJsonArray("classes")) {
                JsonObject requirement = element.getAsJsonObject();
                if (!includeClient && bool(requirement, "clientOnly")) continue;
                String name = string(requirement, "name");
                Shape shape = shape(name);
                if (shape == null) {
                    failures.add("Missing class " + name);
                    continue;
                }
                // Each root gets a new path set; only the chain currently being walked counts
                // toward cycle detection.
                requireHierarchy(name, new HashSet<>());
                // interfaceExpected is compared only when the manifest supplies it.
                if (requirement.has("interfaceExpected")
                        && shape.isInterface() != requirement.get("interfaceExpected").getAsBoolean()) {
                    failures.add("Class/interface kind changed: " + name);
                }
                // The class must stay non-final when the requirement marks it extensibleExpected.
                if (bool(requirement, "extensibleExpected") && (shape.access & Opcodes.ACC_FINAL) != 0) {
                    failures.add("Superclass became final: " + name);
                }
                // Class access is checked only when accessRequired is set; a caller string is then
                // mandatory.
                if (bool(requirement, "accessRequired")
                        && !accessibleClass(shape, string(requirement, "caller"))) {
                    failures.add("Class is no longer accessible: " + name + " from "
                            + string(requirement, "caller"));
                }
            }
            for (JsonElement element : requirements.getAsJsonArray("fields")) {
                inspectMember(element.getAsJsonObject(), false);
            }
            for (JsonElement element : requirements.getAsJsonArray("methods")) {
                inspectMember(element.getAsJsonObject(), true);
            }
            return List.copyOf(failures);
        }

        /**
         * A missing staticExpected throws rather than being recorded, which aborts the whole
         * verification through the catch in requireCompatible.
         */
        private void inspectMember(JsonObject requirement, boolean method) {
            if (!includeClient && bool(requirement, "clientOnly")) return;
            String owner = string(requirement, "owner");
            String name = string(requirement, "name");
            String descriptor = string(requirement, "descriptor");
            String caller = string(requirement, "caller");
            if (!requirement.has("staticExpected")) {
                throw new IllegalArgumentException("Missing member static expectation");
            }
            boolean expectStatic = requirement.get("staticExpected").getAsBoolean();
            String symbol = owner + "." + name + descriptor;
            Shape ownerShape = shape(owner);
            if (ownerShape == null) {
                failures.add("Missing class " + owner + " required by " + caller);
                return;
            }
            requireHierarchy(owner, new HashSet<>());
            // Unlike class entries, member entries always check that the owner class is accessible
            // from the caller.
            if (!accessibleClass(ownerShape, caller)) {
                failures.add("Member owner class is no longer accessible: " + owner + " from " + caller);
            }
            if (method && requirement.has("interfaceOwnerExpected")
                    && ownerShape.isInterface() != requirement.get("interfaceOwnerExpected").getAsBoolean()) {
                failures.add("Method owner class/interface kind changed: " + symbol);
            }
            // Fields and methods are resolved through supertypes, so the member found may be
            // declared in an ancestor rather than in owner.
            Member actual = method ? method(owner, name, descriptor, expectStatic, new HashSet<>())
                    : field(owner, name, descriptor, new HashSet<>());
            if (actual == null) {
                failures.add("Missing " + (method ? "method " : "field ") + symbol + " required by " + caller);
            } else {
                // Staticness is compared on the member actually found, which may be an inherited
                // declaration.
                if (((actual.access & Opcodes.ACC_STATIC) != 0) != expectStatic) {
                    failures.add("Static/instance kind changed: " + symbol);
                }
                if (!accessible(actual, caller)) {
                    failures.add("Member is no longer accessible: " + symbol + " from " + caller);
                }
                // writeExpected applies only to fields.
                if (!method && bool(requirement, "writeExpected") && (actual.access & Opcodes.ACC_FINAL) != 0) {
                    failures.add("Written field became final: " + symbol);
                }
            }
        }

        /**
         * Names are internal names with slashes, so "a/b/C" is read from the resource
         * "a/b/C.class".
         */
        private Shape shape(String name) {
            if (shapes.containsKey(name)) return shapes.get(name);
            if (absent.contains(name)) return null;
            try (InputStream input = resources.open(name + ".class")) {
                if (input == null) {
                    absent.add(name);
                    return null;
                }
                Shape shape = new Shape();
                // Only class headers and member declarations are needed, so code, debug data and
                // frames are skipped.
                new ClassReader(input).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override public void visit(int version, int access, String actualName, String signature,
                            String superName, String[] interfaces) {
                        shape.name = actualName;
                        shape.access = access;
                        shape.parent = superName;
                        shape.interfaces = interfaces == null ? List.of() : List.of(interfaces);
                    }
                    // The NestHost attribute appears only on nest members; a nest host or a class
                    // without the attribute leaves nestHost null.
                    @Override public void visitNestHost(String nestHost) { shape.nestHost = nestHost; }
                    // InnerClasses lists every nested class the file refers to; only the entry
                    // naming this class itself gives its declared access and outer class.
                    @Override public void visitInnerClass(String name, String outerName, String innerName, int access) {
                        if (name.equals(shape.name)) {
                            shape.innerAccess = access;
                            shape.outer = outerName;
                        }
                    }
                    @Override public FieldVisitor visitField(int access, String name, String descriptor,
                            String signature, Object value) {
                        shape.fields.add(new Member(shape.name, name, descriptor, access));
                        return null;
                    }
                    @Override public MethodVisitor visitMethod(int access, String name, String descriptor,
                            String signature, String[] exceptions) {
                        shape.methods.add(new Member(shape.name, name, descriptor, access));
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                // The mismatch is thrown inside the try, so the catch below records it as a read
                // failure and marks the name absent.
                if (!name.equals(shape.name)) {
                    throw new IllegalArgumentException("Class resource name mismatch: " + name + " / " + shape.name);
                }
                shapes.put(name, shape);
                return shape;
            } catch (IOException | RuntimeException failure) {
                absent.add(name);
                failures.add("Cannot read class " + name + ": " + failure.getClass().getSimpleName());
                return null;
            }
        }

        /**
         * Searches declared fields first, then superinterfaces depth-first, then the superclass.
         * The shared seen set stops cycles and searches a type reached by two routes only once.
         */
        private Member field(String owner, String name, String descriptor, Set<String> seen) {
            if (!seen.add(owner)) return null;
            Shape shape = shape(owner);
            if (shape == null) return null;
            for (Member member : shape.fields) {
                if (member.name.equals(name) && member.descriptor.equals(descriptor)) return member;
            }
            for (String contract : shape.interfaces) {
                Member match = field(contract, name, descriptor, seen);
                if (match != null) return match;
            }
            return shape.parent == null ? null : field(shape.parent, name, descriptor, seen);
        }

        /**
         * The path set detects cycles along the current chain. It is cleared on exit, so a diamond
         * reached through two branches is not reported as circular.
         */
        private void requireHierarchy(String name, Set<String> path) {
            if (checkedHierarchies.contains(name)) return;
            if (!path.add(name)) {
                failures.add("Circular superclass/interface hierarchy at " + name);
                return;
            }
            // An unreadable class has no supertypes to walk; its absence is already recorded by
            // the caller or by shape.
            Shape current = shape(name);
            if (current != null) {
                if (current.parent != null) {
                    Shape parent = shape(current.parent);
                    if (parent == null) {
                        failures.add("Missing superclass " + current.parent + " required by " + name);
                    } else {
                        // A declared superclass must still be a non-final class for the subclass
                        // to load.
                        if (parent.isInterface()) {
                            failures.add("Superclass became an interface: " + current.parent + " required by " + name);
                        }
                        if ((parent.access & Opcodes.ACC_FINAL) != 0) {
                            failures.add("Superclass became final: " + current.parent + " required by " + name);
                        }
                        requireHierarchy(current.parent, path);
                    }
                }
                for (String contract : current.interfaces) {
                    Shape parent = shape(contract);
                    if (parent == null) {
                        failures.add("Missing interface " + contract + " required by " + name);
                        continue;
                    }
                    // A declared interface must still be an interface.
                    if (!parent.isInterface()) {
                        failures.add("Interface became a class: " + contract + " required by " + name);
                    }
                    requireHierarchy(contract, path);
                }
            }
            path.remove(name);
            checkedHierarchies.add(name);
        }

        private Member method(String owner, String name, String descriptor, boolean expectStatic,
                Set<String> seen) {
            if (!seen.add(owner)) return null;
            Shape shape = shape(owner);
            if (shape == null) return null;
            for (Member member : shape.methods) {
                if (member.name.equals(name) && member.descriptor.equals(descriptor)) return member;
            }
            // Constructors, initializers and static interface methods are never inherited.
            if (name.equals("<init>") || name.equals("<clinit>")
                    || (shape.isInterface() && expectStatic)) return null;
            // Interfaces skip the superclass step because their class-file parent is Object, whose
            // methods are handled separately below.
            if (!shape.isInterface() && shape.parent != null) {
                Member inherited = method(shape.parent, name, descriptor, expectStatic, seen);
                if (inherited != null) return inherited;
            }
            // Private or static methods found through a superinterface are not inherited, so they
            // are discarded and the search continues.
            for (String contract : shape.interfaces) {
                Member inherited = method(contract, name, descriptor, expectStatic, seen);
                if (inherited != null && (inherited.access
                        & (Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC)) == 0) return inherited;
            }
            // Interfaces expose Object's public instance methods, e.g. a toString descriptor
            // requested on an interface owner is found on java/lang/Object.
            if (shape.isInterface() && !expectStatic) {
                Member inherited = method("java/lang/Object", name, descriptor, false, seen);
                if (inherited != null && (inherited.access & Opcodes.ACC_PUBLIC) != 0
                        && (inherited.access & Opcodes.ACC_STATIC) == 0) return inherited;
            }
            return null;
        }

        /**
         * Public members always pass, and private ones need the same nest. Package-private members
         * need the same package. Protected members pass for the same package, a caller subclassing
         * the declaring class, or a caller whose nest host subclasses it.
         */
        private boolean accessible(Member member, String caller) {
            if ((member.access & Opcodes.ACC_PUBLIC) != 0) return true;
            if ((member.access & Opcodes.ACC_PRIVATE) != 0) return sameNest(member.owner, caller);
            if (samePackage(member.owner, caller)) return true;
            if ((member.access & Opcodes.ACC_PROTECTED) == 0) return false;
            if (subclass(caller, member.owner, new HashSet<>())) return true;
            Shape source = shape(caller);
            return source != null && source.nestHost != null
                    && subclass(source.nestHost, member.owner, new HashSet<>());
        }

        private boolean accessibleClass(Shape target, String caller) {
            // For a nested class the InnerClasses flags are used, because the top-level flags
            // record private as package access and protected as public.
            int access = target.innerAccess >= 0 ? target.innerAccess : target.access;
            if ((access & Opcodes.ACC_PUBLIC) != 0) return true;
            if ((access & Opcodes.ACC_PRIVATE) != 0) return sameNest(target.name, caller);
            if (samePackage(target.name, caller)) return true;
            // A protected nested class can also be reached from subclasses of its outer class;
            // without an outer class it is denied here.
            if ((access & Opcodes.ACC_PROTECTED) == 0 || target.outer == null) return false;
            if (subclass(caller, target.outer, new HashSet<>())) return true;
            Shape source = shape(caller);
            return source != null && source.nestHost != null
                    && subclass(source.nestHost, target.outer, new HashSet<>());
        }

        /**
         * A class without a NestHost attribute is its own nest host, so a host and each of its
         * members compare equal.
         */
        private boolean sameNest(String first, String second) {
            if (first.equals(second)) return true;
            Shape firstShape = shape(first);
            Shape secondShape = shape(second);
            return firstShape != null && secondShape != null
                    && (firstShape.nestHost == null ? firstShape.name : firstShape.nestHost)
                            .equals(secondShape.nestHost == null ? secondShape.name : secondShape.nestHost);
        }

        /**
         * Walks only the superclass chain; interfaces never make a caller a subclass for protected
         * access.
         */
        private boolean subclass(String child, String parent, Set<String> seen) {
            if (child.equals(parent)) return true;
            if (!seen.add(child)) return false;
            Shape shape = shape(child);
            return shape != null && shape.parent != null && subclass(shape.parent, parent, seen);
        }

        /**
         * The package is the text before the last slash; "a/b/C" gives "a/b" and "C" gives "",
         * since Math.max turns the -1 index into 0.
         */
        private static boolean samePackage(String first, String second) {
            return first.substring(0, Math.max(0, first.lastIndexOf('/')))
                    .equals(second.substring(0, Math.max(0, second.lastIndexOf('/'))));
        }

        /**
         * Throws for a missing, non-string or blank value, and that error aborts the whole
         * verification.
         */
        private static String string(JsonObject object, String key) {
            if (!object.has(key) || !object.get(key).isJsonPrimitive()
                    || !object.get(key).getAsJsonPrimitive().isString()
                    || object.get(key).getAsString().isBlank()) {
                throw new IllegalArgumentException("Missing ABI string: " + key);
            }
            return object.get(key).getAsString();
        }

        /**
         * An absent key counts as false.
         */
        private static boolean bool(JsonObject object, String key) {
            return object.has(key) && object.get(key).getAsBoolean();
        }
    }

    /**
     * Parsed class header. innerAccess stays -1 when the class has no InnerClasses entry for
     * itself, and interfaces stays empty when none are declared.
     */
    private static final class Shape {
        String name;
        String parent;
        String nestHost;
        String outer;
        int access;
        int innerAccess = -1;
        List<String> interfaces = List.of();
        final List<Member> fields = new ArrayList<>();
        final List<Member> methods = new ArrayList<>();
        boolean isInterface() { return (access & Opcodes.ACC_INTERFACE) != 0; }
    }

    /**
     * owner is the declaring class, so an inherited member is access-checked against the class
     * that actually declares it.
     */
    private record Member(String owner, String name, String descriptor, int access) {}
    /**
     * Record equality on all three components is what lets CHECKED recognise a repeated
     * verification.
     */
    private record CheckedIntegration(ClassLoader loader, String id, boolean includeClient) {}
}
