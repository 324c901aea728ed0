/*
 * Base for the SDK tests under Robolectric: a static block starts SdkServer once per JVM, and
 * reset puts back the static SDK flags, server config and results before every test so that no
 * login, flag or float carries over. startGame and loggedIn drive GameActivity to a known point,
 * and await polls a condition while draining the main looper, since SDK work spans background
 * threads and callbacks posted to the main thread.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dropbox.mfsdk.data.AppConfig;
import com.dropbox.mfsdk.example.GameActivity;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.server.SdkServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Runs the example game against the server stand-in on localhost:8080, state reset per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    static {
        try {
            SdkServer.start(8080);
        } catch (Exception e) {
            // Any start failure makes class initialization fail, so every test in every subclass
            // errors.
            throw new IllegalStateException(e);
        }
    }

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final MFSdk sdk = MFSdk.getInstance();

    @Before
    public void reset() {
        MFSdk.mContext = null;
        MFContext.uuid = null;
        MFContext.isLogin = false;
        MFContext.singleActivity = false;
        MFContext.hideFloatButton = false;
        MFContext.statisticsEnabled = true;
        MFContext.logoResId = 0;
        MFContext.forceUpdate = false;
        // Empty is what startGame waits to see replaced by the config reply.
        AppConfig.gameHubEnabled = "";
        SdkServer.configure();
        GameActivity.results.clear();
        // The host's part: binding FloatViewService gives MFSdk the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatViewService.class),
                Robolectric.buildService(FloatViewService.class).create().get().onBind(null));
        // Granted by default so that Login passes its storage check; ScreenTest denies READ for
        // its own case.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The game, once MFInit's config request has been answered.
     */
    protected GameActivity startGame() throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> !AppConfig.gameHubEnabled.isEmpty());
        return game;
    }

    /**
     * Logged in as a new guest; the login page opened on start is taken off.
     */
    protected GameActivity loggedIn() throws InterruptedException {
        GameActivity game = startGame();
        shadowOf(game).getNextStartedActivity();
        sdk.Login3(game);
        await(() -> MFContext.isLogin);
        return game;
    }

    protected static TextView floatButton(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the float button being the last child added to the content frame.
        return (TextView) content.getChildAt(content.getChildCount() - 1);
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        // Up to 500 rounds of 10 ms, about five seconds, before the assertion fails.
        for (int i = 0; i < 500 && !done; i++) {
            Thread.sleep(10);
            // Runs callbacks that background work posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            done = condition.getAsBoolean();
        }
        assertTrue(done);
    }
}
