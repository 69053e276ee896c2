/*
 * Calls a package manager method named semIsPermissionRevokedByUserFixed, found by reflection on
 * the manager's runtime class, with a permission name and a package name, and returns its boolean
 * answer.
 */
package com.samsung.vvm.reflection;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.vvm.dump.ServiceLogger;

import java.lang.reflect.Method;

public class PackageMangerWrapper {
    // Resolved at runtime using reflection
    // Actual class name...      android.content.pm.PackageManager
    // Actual Method name is .   semIsPermissionRevokedByUserFixed
    // Getting actual method using reflection
    public static boolean isPermissionRevokedByUserFixed (final Context context,
                                                          final String permName,
                                                          final String packageName) {

        // Stays false when the method is missing, when the call throws, or when the result cannot
        // be unboxed, because every Exception is caught and only logged.
        boolean retVal = false;
        try {
            Class [] objTypes = {String.class, String.class};
            Object [] paramsValues = {permName, packageName};
            PackageManager packageManger = context.getPackageManager();

            // getDeclaredMethod searches only the methods declared on the runtime class itself,
            // not inherited ones.
            Method methodGetCurrentUser =
                    packageManger.getClass().getDeclaredMethod("semIsPermissionRevokedByUserFixed", objTypes);

            retVal = (boolean) methodGetCurrentUser.invoke(packageManger, paramsValues);
        } catch (Exception e) {
            e.printStackTrace();
            ServiceLogger.logReflectionDetails("semIsPermissionRevokedByUserFixed= " + e.toString());
        }

        return retVal;
    }
}
