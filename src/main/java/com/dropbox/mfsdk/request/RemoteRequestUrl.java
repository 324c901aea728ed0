/*
 * Holds the one host that every SDK address is built from; url appends a path to it. Each setter
 * switches to its environment when on, and back to RELEASE when off, so the last call wins:
 * setDebug(true) then setTwCheck(false) leaves RELEASE.
 */
package com.dropbox.mfsdk.request;

import com.dropbox.mfsdk.enums.MFHostType;

public class RemoteRequestUrl {
    private static MFHostType hostType = MFHostType.RELEASE;

    public static void setHostType(MFHostType type) {
        hostType = type;
    }

    public static void setDebug(boolean on) {
        hostType = on ? MFHostType.DEBUG : MFHostType.RELEASE;
    }

    public static void setTwCheck(boolean on) {
        hostType = on ? MFHostType.TW : MFHostType.RELEASE;
    }

    public static void setKoLocal(boolean on) {
        hostType = on ? MFHostType.KO : MFHostType.RELEASE;
    }

    public static void setChessClass(boolean on) {
        hostType = on ? MFHostType.CHESS : MFHostType.RELEASE;
    }

    public static String url(String path) {
        return hostType.host + path;
    }

    public static String gameHub() {
        return url("/game-hub");
    }
}
