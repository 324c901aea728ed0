// Stand-in for the obfuscated HTTP library's entry point: keeps the configuration it is given.
package com.a.a;

public class m {
    public static i config;

    public static void a(i configuration) {
        config = configuration;
    }
}
