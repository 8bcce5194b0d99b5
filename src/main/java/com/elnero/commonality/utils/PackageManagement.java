/*
 * Looks up this app's own PackageInfo through the context's PackageManager, passing no flags, so
 * only the basic fields such as version name and code are filled.
 */
package com.elnero.commonality.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's own package info (version code and name). */
public class PackageManagement {
    private static final PackageManagement instance = new PackageManagement();

    public static PackageManagement getInstance() {
        return instance;
    }

    public PackageInfo getPackage(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the lookup fails, so callers check it before reading fields.
            return null;
        }
    }
}
