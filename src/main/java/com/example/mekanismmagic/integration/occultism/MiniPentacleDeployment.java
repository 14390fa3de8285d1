/*
 * Finds and calls a public method on any object by name and argument values, with no compile-time
 * link to the target's classes. invoke walks the object's class and all of its supertypes
 * breadth-first, keeping only public types. It calls the first public method whose name matches
 * and whose parameters accept every argument. If nothing matches, it throws NoSuchMethodException.
 */
package com.example.mekanismmagic.integration.occultism;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reaches the Modonomicon multiblock of an Occultism pentacle by reflection, so the mini pentacle
 * of the ritual engine never links against those mods.
 */
final class MiniPentacleDeployment {
    private MiniPentacleDeployment() {
    }

    /**
     * Calls the public method of that name whose parameters take the arguments: a null argument
     * fits any non-primitive parameter, and a boxed value fits its primitive (0L a long, true a
     * boolean). The method is taken from a public class or interface of the target, since the
     * target's own class may be hidden.
     */
    static Object invoke(Object target, String methodName, Object... arguments) throws ReflectiveOperationException {
        // Types are tried nearest first, so a match on the object's own public class beats one on
        // a superclass or interface. Within one type, the first match in getMethods' order wins.
        for (Class<?> type : publicTypes(target.getClass())) {
            for (Method method : type.getMethods()) {
                // The method's declaring class must itself be public. A method inherited from a
                // non-public supertype is skipped here, even when a public type lists it.
                if (method.getName().equals(methodName) && Modifier.isPublic(method.getDeclaringClass().getModifiers())
                        && accepts(method.getParameterTypes(), arguments)) {
                    // An exception thrown by the called method arrives wrapped in
                    // InvocationTargetException, which is a ReflectiveOperationException, so
                    // callers handle one exception type.
                    return method.invoke(target, arguments);
                }
            }
        }
        // For example, a failed call to "setup" with two arguments gives "SomeClass.setup for 2
        // arguments". Only the argument count is reported, not the argument types.
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName + " for " + arguments.length + " arguments");
    }

    /** The type and its supertypes, nearest first, the public ones only. */
    private static Set<Class<?>> publicTypes(Class<?> type) {
        // The LinkedHashSet keeps discovery order and drops a supertype reached twice, such as an
        // interface that two classes share.
        Set<Class<?>> found = new LinkedHashSet<>();
        Deque<Class<?>> pending = new ArrayDeque<>();
        pending.add(type);
        while (!pending.isEmpty()) {
            // Taking from the head of the deque makes the walk breadth-first. For class C extends
            // B implements I, the order is C, B, I, then B's supertypes.
            Class<?> next = pending.poll();
            // A type already seen is not expanded again, which ends the walk on shared interfaces.
            if (!found.add(next)) {
                continue;
            }
            if (next.getSuperclass() != null) {
                pending.add(next.getSuperclass());
            }
            pending.addAll(java.util.List.of(next.getInterfaces()));
        }
        // Non-public types are removed only after the walk, so their public supertypes are still
        // found through them.
        found.removeIf(candidate -> !Modifier.isPublic(candidate.getModifiers()));
        return found;
    }

    private static boolean accepts(Class<?>[] parameters, Object[] arguments) {
        // The arity must match exactly, so varargs methods match only when the caller passes an
        // array in that position.
        if (parameters.length != arguments.length) {
            return false;
        }
        for (int index = 0; index < parameters.length; index++) {
            Object argument = arguments[index];
            // A null argument fails only a primitive parameter. Otherwise wrap() turns a primitive
            // parameter into its box, so a long parameter accepts a Long such as 0L but rejects an
            // Integer 0, and reference parameters are plain instanceof checks.
            if (argument == null ? parameters[index].isPrimitive()
                    : !MethodType.methodType(parameters[index]).wrap().returnType().isInstance(argument)) {
                return false;
            }
        }
        return true;
    }
}
