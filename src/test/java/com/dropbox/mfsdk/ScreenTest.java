/*
 * Covers the screens the SDK opens: storage permission prompts, the float button and web pages,
 * the game hub and the evaluation dialog. The class is its own game hub and evaluation listener
 * and writes each outcome into outcomes, which tests compare as a whole. answer checks the latest
 * dialog's message against a string resource and then clicks a button, and page reads the V and R
 * extras of the next started intent.
 */
package com.dropbox.mfsdk;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dropbox.mfsdk.data.AppConfig;
import com.dropbox.mfsdk.example.GameActivity;
import com.dropbox.mfsdk.server.SdkServer;
import com.dropbox.mfsdk.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ScreenTest extends SdkTest implements MFSdk.OnOpenGameHubListener, OnEvaluationDialogClickListener {
    private final List<String> outcomes = new ArrayList<>();

    @Override
    public void onSuccess() {
        outcomes.add("opened");
    }

    @Override
    public void onFailed(int code, String errMsg) {
        outcomes.add(code + " " + errMsg);
    }

    @Override
    public void onUnopened() {
        outcomes.add("unopened");
    }

    @Override
    public void onEvaluationOK() {
        outcomes.add("ok");
    }

    @Override
    public void onEvaluationNO() {
        outcomes.add("no");
    }

    private void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ResourceUtils.getString(app, message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs whatever the click posted to the main thread before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String page(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent.getIntExtra("V", 0) + " " + intent.getStringExtra("R");
    }

    @Test
    public void deniedStorageOffersRetryQuitAndSettings() throws Exception {
        GameActivity game = startGame();
        // READ is denied while WRITE stays granted from reset; the result array below mirrors
        // that, with -1 for denied and 0 for granted.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        int[] denied = {-1, 0};
        sdk.Login(game);
        answer("auth_notice_msg", AlertDialog.BUTTON_POSITIVE);
        // The denial below is fed back with this same request code.
        assertEquals(1002, shadowOf(game).getLastRequestedPermission().requestCode);
        // With a rationale allowed, the denial brings the retry-or-quit dialog, and its negative
        // button reports 504 PermissionDenied.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        game.onRequestPermissionsResult(1002, storage, denied);
        answer("auth_notice_msg1", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("result 5 failed 504: PermissionDenied", GameActivity.results.get(0));

        // Without a rationale the denial brings the settings dialog instead, whose positive button
        // opens the app's details settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        // The new game's onCreate runs Login again, so the notice dialog appears again.
        GameActivity again = startGame();
        answer("auth_notice_msg", AlertDialog.BUTTON_POSITIVE);
        again.onRequestPermissionsResult(1002, storage, denied);
        answer("auth_notice_setting_msg", AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void floatFollowsLoginAndLifecycleAndOpensPages() throws Exception {
        GameActivity game = startGame();
        sdk.showFloat();
        // showFloat before login adds nothing to the content view.
        assertNull(floatButton(game));
        sdk.Login3(game);
        await(() -> MFContext.isLogin);
        View decor = game.getWindow().getDecorView();
        // Navigation is not hidden yet; the last assertion checks it again after setIsNeedHideNav.
        assertEquals(0, decor.getSystemUiVisibility());
        String user = "?app_id=example-app&uid=" + MFContext.uuid;
        sdk.openUserCenter();
        assertEquals("102 http://localhost:8080/user-center" + user, page(game));
        sdk.openFeedback(game);
        assertEquals("103 http://localhost:8080/feedback" + user, page(game));
        sdk.openFs(game);
        assertEquals("104 http://localhost:8080/fs" + user, page(game));

        // Visibility 8 is View.GONE and 0 is VISIBLE; the four entries record pause, resume,
        // resume with hiding on, and resume after logout.
        TextView button = floatButton(game);
        sdk.onPause(game);
        outcomes.add("" + button.getVisibility());
        sdk.onResume(game);
        outcomes.add("" + button.getVisibility());
        sdk.setIsNeedHideFloatButton(true);
        sdk.hideFloat();
        sdk.onResume(game);
        outcomes.add("" + button.getVisibility());
        sdk.setIsNeedHideFloatButton(false);
        sdk.setIsNeedHideNav(true);
        sdk.Login(game);
        // Login3 left one result, so Login makes it two and Logout three.
        await(() -> GameActivity.results.size() == 2);
        sdk.Logout(game);
        await(() -> GameActivity.results.size() == 3);
        sdk.onResume(game);
        outcomes.add("" + button.getVisibility());
        assertEquals("[8, 0, 8, 8]", outcomes.toString());
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void gameHubNeedsInitLoginAndSwitch() throws Exception {
        // In order: a plain Activity without MFInit gets 300, the game before login 301, the
        // logged-in game opens the hub, and with game_hub=0 it gets 302.
        sdk.openGameHub(Robolectric.setupActivity(Activity.class), this);
        GameActivity game = startGame();
        sdk.openGameHub(game, this);
        sdk.Login3(game);
        await(() -> MFContext.isLogin);
        sdk.updateUserInfo("role7", "Castle", "9", false);
        sdk.openGameHub(game, this);
        String hub = page(game);
        // The hub URL carries the role and server name from updateUserInfo.
        assertTrue(hub, hub.matches("105 http://localhost:8080/game-hub\\?app_id=example-app&app_name=com.dropbox.mfsdk&sname=Castle&role=role7&uid="
                + MFContext.uuid + "&username=" + MFContext.username));
        SdkServer.configure("game_hub=0");
        // Re-running init fetches the new config; the await waits for game_hub=0 to arrive.
        ApiClient.init();
        await(() -> AppConfig.gameHubEnabled.equals("0"));
        sdk.openGameHub(game, this);
        assertEquals("[300 Please init first!, 301 Please login first!, opened, 302 The game hub is not open yet.]", outcomes.toString());
    }

    @Test
    public void evaluationDialogRatesInStoreOrCloses() throws Exception {
        GameActivity game = loggedIn();
        // Positive first, then negative, which adds "ok" and then "no".
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            sdk.showEvaluationDialog(game, "com.game.pkg", "Rate us", "Enjoying it?", "Rate", "Later", this);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Rate us Enjoying it?", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent market = shadowOf(game).getNextStartedActivity();
        // Only the positive button opened the store page, aimed at the Play Store package; the
        // negative one started nothing.
        assertEquals("market://details?id=com.game.pkg com.android.vending", market.getDataString() + " " + market.getPackage());
        assertNull(shadowOf(game).getNextStartedActivity());
        SdkServer.configure("evaluation=0");
        ApiClient.init();
        await(() -> AppConfig.evaluationEnabled.equals("0"));
        // With evaluation off no dialog opens and the listener gets onUnopened.
        sdk.showEvaluationDialog(game, "", "Rate us", "Enjoying it?", "Rate", "Later", this);
        assertEquals("[ok, no, unopened]", outcomes.toString());
    }
}
