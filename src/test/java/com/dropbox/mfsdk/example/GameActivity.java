/*
 * Plays the host game for the tests: onCreate sets up the SDK and starts a login, every lifecycle
 * and permission callback is forwarded to the MFSdk singleton, and each listener result becomes a
 * line "result <code> success: <message>" or "result <code> failed <error>: <message>", which the
 * tests match.
 */
package com.dropbox.mfsdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.mfsdk.IMFListenter;
import com.dropbox.mfsdk.MFSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part: start the SDK against this machine's server stand-in, log in, print each result.
 */
public class GameActivity extends Activity {
    /**
     * Static, so tests read it without holding the activity; every GameActivity instance adds to
     * it, and SdkTest clears it before each test.
     */
    public static final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MFSdk sdk = MFSdk.getInstance();
        sdk.AppInit(this, "example");
        sdk.setDebug(true);
        sdk.MFInit(this, "example-app", "example-key", new IMFListenter() {
            @Override
            public void onSuccess(int resultCode, String message) {
                print("result " + resultCode + " success: " + message);
            }

            @Override
            public void onFaild(int resultCode, int errorCode, String message) {
                print("result " + resultCode + " failed " + errorCode + ": " + message);
            }
        });
        // Runs before MFInit's config reply has arrived; with no stored token the tests see it
        // open the login page.
        sdk.Login(this);
    }

    private static void print(String line) {
        System.out.println(line);
        results.add(line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MFSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MFSdk.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MFSdk.getInstance().onDestory(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MFSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
