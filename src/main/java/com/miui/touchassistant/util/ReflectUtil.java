/*
 * Every public helper funnels into the same two lookups, which find a member by walking the class
 * chain, and calls go through one invoke that unwraps the reflective exceptions. Several public
 * names are aliases that call one another, so their behaviour is identical. ReflAgent binds a
 * class, plus a target for object agents, once, runs a call and keeps the last result for typed
 * reads.
 */
package com.miui.touchassistant.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection on hidden or vendor members. Fields and methods are looked up on the given class and
 * then up its superclasses. Every failure is thrown as an unchecked exception; an exception thrown
 * by the invoked method itself is rethrown unwrapped when it is unchecked.
 */
public class ReflectUtil {

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] types) {
        // Only the superclass chain is walked; methods declared only on interfaces are not found.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // getDeclaredMethod needs the exact parameter types, not supertypes; null types
                // mean a method with no parameters. The first class in the chain that declares a
                // match wins.
                Method method = c.getDeclaredMethod(name, types == null ? new Class[0] : types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // Try the superclass.
            }
        }
        // Reached after Object has been searched without a match.
        throw new IllegalArgumentException("no method " + name + " in " + clazz);
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Try the superclass.
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + clazz);
    }

    private static Object invoke(Class<?> clazz, Object target, String name, Class<?>[] types,
            Object[] args) {
        try {
            // Null args become an empty array, matching the no-parameter lookup that null types
            // give.
            return findMethod(clazz, name, types).invoke(target, args == null ? new Object[0] : args);
        } catch (InvocationTargetException e) {
            // An unchecked exception thrown by the invoked method reaches the caller as it was
            // thrown.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            // A checked exception or an Error from the invoked method is wrapped, with the method
            // name in the message.
            throw new IllegalStateException(name + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object getStaticField(Class<?> clazz, String name) {
        return getStaticFieldValue(clazz, name);
    }

    public static Object getStaticFieldValue(Class<?> clazz, String name) {
        try {
            // A static field is read with a null receiver.
            return findField(clazz, name).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object getFieldValue(Object target, String name) {
        try {
            // The search starts at the target's runtime class, so a subclass field with the same
            // name hides the superclass one.
            return findField(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setField(Object target, String name, Object value) {
        setFieldValue(target, name, value);
    }

    public static void setFieldValue(Object target, String name, Object value) {
        try {
            findField(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object callStaticMethod(Class<?> clazz, String name, Class<?>[] types,
            Object... args) {
        return invoke(clazz, null, name, types, args);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Class<?>[] types,
            Object... args) {
        return invoke(clazz, null, name, types, args);
    }

    public static Object callMethod(Object target, String name) {
        return invokeMethod(target, name);
    }

    public static Object invokeMethod(Object target, String name) {
        // Needs a method with no parameters declared on the target's class or a superclass.
        return invoke(target.getClass(), target, name, null, null);
    }

    public static Object invokeMethodWithArgs(Object target, String name, Class<?>[] types,
            Object... args) {
        return invoke(target.getClass(), target, name, types, args);
    }

    /**
     * Looks the method up from clazz, e.g. the class that declares a hidden overload; a null
     * clazz means the target's own class.
     */
    public static Object invokeMethod(Object target, String name, Class<?> clazz, Class<?>[] types,
            Object... args) {
        // For example, passing a superclass here reaches its private overload even when the
        // runtime class declares a method with the same signature.
        return invoke(clazz == null ? target.getClass() : clazz, target, name, types, args);
    }

    public static Object invokeClassMethod(Object target, String name, Class<?> clazz,
            Class<?>[] types, Object... args) {
        return invokeMethod(target, name, clazz, types, args);
    }

    /**
     * A chain of one reflective call on a class or an object, whose result is then read.
     */
    public static class ReflAgent {
        /**
         * Class that lookups start from: the named class for forClass, the target's runtime class
         * for forObject.
         */
        private final Class<?> clazz;
        private final Object target;
        /**
         * Overwritten by each call; holds only the most recent call's return value, which is null
         * for void methods.
         */
        private Object result;

        private ReflAgent(Class<?> clazz, Object target) {
            this.clazz = clazz;
            this.target = target;
        }

        public static ReflAgent forClass(String className) {
            try {
                // Class.forName also initializes the class before any call is made.
                return new ReflAgent(Class.forName(className), null);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no class " + className, e);
            }
        }

        public static ReflAgent forObject(Object target) {
            return new ReflAgent(target.getClass(), target);
        }

        public static ReflAgent of(Object target) {
            return forObject(target);
        }

        public ReflAgent callStatic(String name, Class<?>[] types, Object... args) {
            result = invoke(clazz, null, name, types, args);
            return this;
        }

        public ReflAgent call(String name, Class<?>[] types, Object... args) {
            // Passes the stored target, which is null for forClass agents, so on those only static
            // methods can be called.
            result = invoke(clazz, target, name, types, args);
            return this;
        }

        public ReflAgent callMethod(String name, Class<?>[] types, Object[] args) {
            return call(name, types, args);
        }

        public Object getResult() {
            return result;
        }

        public int getIntResult() {
            // Unboxes the last result: a non-Integer result throws ClassCastException and a null
            // result throws NullPointerException.
            return (Integer) result;
        }

        public boolean booleanResult() {
            return (Boolean) result;
        }
    }
}
