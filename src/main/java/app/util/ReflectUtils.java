/*
 * Reflection helpers that look up fields and methods on a class and its superclasses, make them
 * accessible, and cache them in two SparseArrays keyed by XOR-combined hash codes. The static
 * block obtains Class.forName, getMethod and getDeclaredMethod as Method objects. On API 28 and
 * above it then calls VMRuntime.setHiddenApiExemptions, so later reflection is not blocked by
 * hidden API restrictions. The invoke helpers derive parameter types from the arguments' runtime
 * classes and pass them to findMethod. findMethod tries exact signatures first, then falls back to
 * compatibility matching with boxed primitives. Failures are logged and returned as null or false.
 */
package app.util;

import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {

    /**
     * Maps each primitive class to its wrapper and is read by wrapPrimitive; void maps to
     * Void.TYPE itself.
     */
    public static final Map<Class<?>, Class<?>> primitiveWrappers= new HashMap<>();
    public static Method forNameRef;
    public static Method getMethodRef;
    public static Method getDeclaredMethodRef;
    // 反射结果缓存
    public static SparseArray<Field> fieldCache;
    /**
     * Keys are hash combinations, not names, so a cache hit is checked against the requested name
     * before use.
     */
    public static SparseArray<Method> methodCache;

    static {
        try {
            // These handles must be set before exemptHiddenApis, which calls through forNameRef
            // and getDeclaredMethodRef. If any lookup throws, the exemption is skipped, but the
            // wrapper map and caches below are still built because they sit outside the try.
            forNameRef = Class.class.getDeclaredMethod("forName", new Class[]{String.class});
            getMethodRef = Class.class.getDeclaredMethod("getMethod", new Class[]{String.class, Class[].class});
            getDeclaredMethodRef = Class.class.getDeclaredMethod("getDeclaredMethod", new Class[]{String.class, Class[].class});
            Class.class.getDeclaredMethod("getField", new Class[]{String.class});
            Class.class.getDeclaredMethod("getDeclaredField", new Class[]{String.class});
            exemptHiddenApis();
        } catch (Throwable e) {
            Log.e("RefInvoker", "init reflect info error:", e);
        }

        primitiveWrappers.put(Boolean.TYPE, Boolean.class);
        primitiveWrappers.put(Byte.TYPE, Byte.class);
        primitiveWrappers.put(Character.TYPE, Character.class);
        primitiveWrappers.put(Short.TYPE, Short.class);
        primitiveWrappers.put(Integer.TYPE, Integer.class);
        primitiveWrappers.put(Long.TYPE, Long.class);
        primitiveWrappers.put(Double.TYPE, Double.class);
        primitiveWrappers.put(Float.TYPE, Float.class);
        primitiveWrappers.put(Void.TYPE, Void.TYPE);

        fieldCache = new SparseArray<Field>();
        methodCache = new SparseArray<Method>();
    }

    public static void exemptHiddenApis() {
        try {
            // Hidden API restrictions start at API 28, so earlier versions need nothing.
            if (Build.VERSION.SDK_INT < 28) {
                return;
            }
            Class VMRuntime = (Class) forNameRef.invoke(null, "dalvik.system.VMRuntime");
            // VMRuntime and its static getRuntime are reached through the reflected Class methods,
            // hence the null receiver. The single prefix "L" passed next begins every class type
            // descriptor, so the exemption list covers all classes.
            Object runtime = ((Method) getDeclaredMethodRef.invoke(VMRuntime, "getRuntime", null)).invoke(null);
            ((Method) getDeclaredMethodRef.invoke(VMRuntime, "setHiddenApiExemptions", new Class[] {String[].class}))
                .invoke(runtime, new Object[] {new String[] {"L"}});
        } catch (Throwable e) {
            Log.e("RefInvoker", "hookPrivateApi error:", e);
        }
    }

    public static Object getFieldValue(Object instance,String name) {
        try {
            return findFieldOf(instance,name).get(instance);
        } catch (Exception ex) {
            Log.w("RefInvoker",ex);
            return null;
        }
    }

    public static int computeCacheKey(Class cls,String name, Class<?>[] types, Object[] params) {
        // Example: with types {String.class} the key is cls.hashCode ^ name.hashCode ^ 1 ^
        // String.class.hashCode. With no types, the runtime classes of params are XORed in
        // instead, without the length term.
        int code = cls.hashCode() ^ name.hashCode();
        if (types != null && types.length > 0) {
            code ^= types.length;
            for (Class type : types) {
                code ^= type.hashCode();
            }
        } else if (params != null && params.length > 0) {
            for (Object param : params) {
                code ^= param.getClass().hashCode();
            }
        }
        return code;
    }

    @Deprecated
    public static Object getDeclaredFieldValue(Object object, Class<?> cls,String fieldName) {
        try {
            Field f = cls.getDeclaredField(fieldName);
            // The field is looked up on cls, then on its direct superclass only if it is missing
            // there; any failure prints a stack trace and returns null.
            if(!f.isAccessible()){
                f.setAccessible(true);
            }
            return f.get(object);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            try {
                Field f = cls.getSuperclass().getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(object);
            } catch (Exception e1) {
                e.printStackTrace();
                e1.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Class<?> wrapPrimitive(Class<?> c) {
        // Non-primitive and null classes are returned unchanged; int.class becomes Integer.class.
        return (c != null && c.isPrimitive()) ? primitiveWrappers.get(c) : c;
    }

    public static boolean setFieldValue(Object obj,String name,Object value) {
        try{
            findFieldOf(obj,name).set(obj,value);
            return true;
        }catch(Exception ex){
            Log.w("RefInvoker", ex);
            return false;
        }
    }

    public static Class[] getArgTypes(Object... args) {
        // Types are the runtime classes of the arguments, so a primitive passed through varargs
        // appears as its wrapper (5 as Integer.class). A null argument throws here, which the
        // invoke helpers log before returning null.
        Class[] types = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        return types;
    }

    public static <T> T invokeMethod(Object obj,String name,Object... args) {
        try{
            // The cast to T is unchecked, so a wrong T fails with ClassCastException only at the
            // caller's assignment, outside this try.
            return (T)findMethod(obj.getClass(),name, getArgTypes(args), args).invoke(obj, args);
        }catch(Exception ex){
            Log.w("RefInvoker",ex);
            return null;
        }
    }
    
    public static <T> T invokeStaticByName(String cls,String name,Object... args) {
        try {
            // A class name that cannot be loaded is logged and null is returned.
            return (T)invokeStatic(Class.forName(cls),name,args);
        } catch (Exception ex) {
            Log.w("RefInvoker",ex);
            return null;
        }
    }

    public static <T> T invokeStatic(Class cls, String name, Object... args) {
        try{
            // A null receiver is passed, so the found method must be static; otherwise invoke
            // throws, which is logged and turned into null.
            return (T)findMethod(cls,name, getArgTypes(args), args).invoke(null, args);
        }catch(Exception ex){
            Log.w("RefInvoker",ex);
            return null;
        }
    }

    public static <T> T invokeMethodWithTypes(Object obj,String name,Class<?>[] argTypes,Object... args) {
        try{
            // The explicit argTypes drive the exact lookup, while args are still used by the
            // fallback match in findMethod.
            return (T)findMethod(obj.getClass(),name, argTypes, args).invoke(obj, args);
        }catch(Exception ex){
            Log.w("RefInvoker",ex);
            return null;
        }
    }

    public static Method findMethod(Class cls, String name, Class<?>[] types, Object... params) throws NoSuchMethodException {
        // First pass: for each class from cls up to, but excluding, Object, try the exact
        // signature through the cache and then four lookups, caching the first hit under that
        // class's key.
        for (Class searchType = cls; searchType != null &&
                searchType != Object.class; searchType = searchType.getSuperclass()) {
            int cacheKey = computeCacheKey(searchType, name, types, params);
            Method method = methodCache.get(cacheKey);
            // A cached method is reused when its name, parameter count and parameter types match.
            if (method != null && name.equals(method.getName())
                && (types == null || (types != null && types.length == method.getParameterTypes().length
                    && typesMatch(method.getParameterTypes(), types)))) {
                return method;
            }
            // search in declared methods
            try {
                // A null types array makes getDeclaredMethod look for a no-argument method.
                method = searchType.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
            }
            // search in public methods
            if (method == null) {
                try {
                    // getMethod also finds public methods inherited from superclasses and
                    // interfaces.
                    method = searchType.getMethod(name, types);
                } catch (NoSuchMethodException e) {
                }
            }
            if (method == null) {
                try {
                    // invoke Class#getDeclaredMethod using reflect
                    method = (Method)getDeclaredMethodRef.invoke(searchType, name, types);
                } catch (Exception e) {
                    // ignore it
                }
            }
            if (method == null) {
                try {
                    // invoke Class#getMethod using reflect
                    method = (Method)getMethodRef.invoke(searchType, name, types);
                } catch (Exception e) {
                    // ignore it
                }
            }
            if (method != null) {
                if (!method.isAccessible()) {
                    // setAccessible lets private or protected methods be invoked from here; the
                    // method is then cached under the current class's key.
                    method.setAccessible(true);
                }
                methodCache.put(cacheKey, method);
                return method;
            }
        }
        // Second pass, reached when no exact signature was found. It scans the declared and then
        // the public methods of each class and takes the first with the right name and count whose
        // parameters accept each argument's runtime class. Example: a method taking int, called
        // with 5, fails the exact lookup with Integer.class, but matches here because
        // wrapPrimitive(int) is Integer.
        for (Class searchType = cls; searchType != null &&
                searchType != Object.class; searchType = searchType.getSuperclass()) {
            int cacheKey = computeCacheKey(searchType, name, types, params);
            Method[] declaredMethods = searchType.getDeclaredMethods();
            Method[] publicMethods = searchType.getMethods();
            Method[] methods = new Method[declaredMethods.length + publicMethods.length];
            //noinspection SuspiciousSystemArraycopy
            System.arraycopy(declaredMethods, 0, methods, 0, declaredMethods.length);
            System.arraycopy(publicMethods, 0, methods, declaredMethods.length, publicMethods.length);
            for (Method method : methods) {
                if (name.equals(method.getName())) {
                    Class[] methodTypes = method.getParameterTypes();
                    if (methodTypes.length == params.length) {
                        boolean match = true;
                        for (int i = 0; i < methodTypes.length; i++) {
                            Class type = params[i].getClass();
                            if (!(methodTypes[i].isAssignableFrom(type) ||
                                    wrapPrimitive(methodTypes[i]) == type)) {
                                match = false;
                                break;
                            }
                        }
                        if (match) {
                            if (!method.isAccessible()) {
                                method.setAccessible(true);
                            }
                            // Cached under the same key the first pass computes, so a repeat call
                            // with the same arguments returns from the cache there.
                            methodCache.put(cacheKey, method);
                            return method;
                        }
                    }
                }
            }
        }
        // Thrown when neither pass finds a match; the invoke helpers catch it and return null.
        throw new NoSuchMethodException("Method " + name + " not found in " + cls +
                " and super class");
    }

    private static boolean typesMatch(Class[] methodTypes, Class<?>[] types) {
        for (int i = 0; i < methodTypes.length; i++) {
            // A parameter accepts an assignable type, or its wrapper when the parameter is
            // primitive: Object accepts String, and long accepts Long but not Integer.
            if (!methodTypes[i].isAssignableFrom(types[i]) && wrapPrimitive(methodTypes[i]) != types[i]) {
                return false;
            }
        }
        return true;
    }

    public static Field findFieldOf(Object instance,String name) throws NoSuchFieldException {
        return findField(instance.getClass(), name);
    }

    public static Field findField(Class clazz, String name) throws NoSuchFieldException {
        while (clazz != null) {
            Field field = null;
            // The key XORs the class and name hashes, and a hit is checked against the field's
            // name; each superclass visited gets its own key.
            int cacheKey = clazz.hashCode() ^ name.hashCode();
            Field cachedField = fieldCache.get(cacheKey);
            if (cachedField != null && name.equals(cachedField.getName())) {
                return cachedField;
            }
            try{
                 // getDeclaredField covers every access level on this class, and getField then
                 // finds public fields inherited from superclasses or interfaces; if neither has
                 // it, the search moves to the superclass.
                 field = clazz.getDeclaredField(name);
            }catch(NoSuchFieldException ex){
                try{
                    field = clazz.getField(name);
                }catch(NoSuchFieldException e){
                    clazz = clazz.getSuperclass();
                    continue;
                }
            }
            if(!field.isAccessible()){
                field.setAccessible(true);
            }
            // Cached under the key of the class where the lookup succeeded, which can be a
            // subclass of the declaring class.
            fieldCache.put(cacheKey, field);
            return field;
        }

        throw new NoSuchFieldException("Field " + name + " not found in " + clazz + " and super class");
    }
}
