// Stand-in for the obfuscated HTTP library's configuration and its builder: keeps each value.
package com.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class i {
    public final Map<String, Object> values = new HashMap<>();

    public static a a(Context context) {
        return new a();
    }

    public static class a {
        private final i config = new i();

        public a a(int connectTimeout) {
            return put("connectTimeout", connectTimeout);
        }

        public a b(int readTimeout) {
            return put("readTimeout", readTimeout);
        }

        public a c(int retryCount) {
            return put("retryCount", retryCount);
        }

        public a a(com.a.a.b.d cookieStore) {
            return put("cookieStore", cookieStore);
        }

        public a a(com.a.a.c.d cacheStore) {
            return put("cacheStore", cacheStore);
        }

        public a a(String header, String value) {
            return put(header, value);
        }

        public i a() {
            return config;
        }

        private a put(String key, Object value) {
            config.values.put(key, value);
            return this;
        }
    }
}
