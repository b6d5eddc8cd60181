package com.lorlabex.sdk.Utils;

import java.lang.reflect.Method;

/**
 * Calls into classes that may be absent from the build (other modules, vendor frameworks) by name.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * Invokes a public static method; a null parameterTypes means a method without parameters.
     * Throws when the class or method is absent, or what the method throws.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes,
            Object... args) throws Exception {
        Class<?> type = Class.forName(className);
        Method method = type.getMethod(methodName, parameterTypes == null ? new Class<?>[0] : parameterTypes);
        return method.invoke(null, args);
    }

    /** Reads a system property through android.os.SystemProperties; "" when unreadable. */
    public static String getSystemProperty(String key) {
        try {
            Object value = invokeStaticMethod("android.os.SystemProperties", "get", new Class[]{String.class}, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
