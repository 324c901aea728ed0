// Stand-in for the obfuscated HTTP library's log switch: keeps whether it logs and its tag.
package com.a.a;

public class j {
    public static boolean enabled;
    public static String tag;

    public static void a(boolean on) {
        enabled = on;
    }

    public static void a(String logTag) {
        tag = logTag;
    }
}
