/*
 * Looks up a string resource by name at runtime; an unknown name gives id 0, and getString then
 * throws Resources.NotFoundException.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;

public class ResourceUtils {
    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
