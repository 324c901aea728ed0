/*
 * Reads a whole asset file as UTF-8 text.
 */
package com.dropbox.mfsdk.assets;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public class AssetReader {
    public static String read(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            // An empty file gives "" because hasNext is false; a missing file or read error gives
            // null below.
            return scanner.hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            return null;
        }
    }
}
