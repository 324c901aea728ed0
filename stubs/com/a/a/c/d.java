// Stand-in for one of the obfuscated HTTP library's stores: keeps its switch.
package com.a.a.c;

import android.content.Context;

public class d {
    public boolean enabled;

    public d(Context context) {
    }

    public d a(boolean on) {
        enabled = on;
        return this;
    }
}
