/*
 * Reports whether the running platform is Honeycomb or newer.
 */
package de.jaldezo.displayingbitmaps.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Utils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
