package com.dropbox.mfsdk.utils;

import com.dropbox.mfsdk.MFSdk;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    /**
     * HMAC-SHA256, keyed with the app key, over "key=value" pairs sorted by key and joined with
     * "&", as lowercase hex: the game's server recomputes it to trust the login JSON.
     */
    public static String sign(Map<String, Object> map) throws Exception {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(map).entrySet()) {
            data.append(data.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(MFSdk.mfContext.appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return String.format("%064x", new BigInteger(1, mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8))));
    }
}
