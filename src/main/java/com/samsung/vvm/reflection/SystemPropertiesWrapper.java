/*
 * Looks up a system property by calling SystemProperties.get(String) through reflection. It
 * returns an empty string whenever the class, the method or the call is unavailable.
 */
package com.samsung.vvm.reflection;

import com.samsung.vvm.dump.ServiceLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesWrapper {

    /**
     * This method returns the property string
     *
     * @param propertyString Property string to retrieve
     * @return the linked string
     */
    public static String get(String propertyString) {
        String result = "";

        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getString = systemPropertiesClass.getMethod("get", String.class);
            // For a static method, invoke ignores its first argument, so passing the Class object
            // rather than an instance still works.
            result = (String) getString.invoke(systemPropertiesClass, propertyString);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
            ServiceLogger.logReflectionDetails("SystemProperties= " + e.toString());
        }

        return result;
    }
}
