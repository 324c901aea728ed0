/*
 * Covers login and what follows it against the local SdkServer: silent login with a stored token,
 * a refused token, a forced update, role and event reporting with the statistics switch, host
 * selection and the unread-message poll. Results are read from GameActivity.results, server
 * requests from SdkServer.calls, and analytics calls from Robolectric's captured log under the
 * AppsFlyer and FirebaseAnalytics tags.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.data.AppConfig;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.example.GameActivity;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.server.SdkServer;
import com.dropbox.mfsdk.utils.SpStorage;
import com.dropbox.mfsdk.view.UpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

public class LoginTest extends SdkTest {

    @Test
    public void configAndStoredTokenLogInWithSignedUser() throws Exception {
        SdkServer.configure("update_url=https://store.example/game", "game_hub=0", "evaluation=0");
        GameActivity game = loggedIn();
        assertEquals("https://store.example/game00", AppConfig.updateUrl + AppConfig.gameHubEnabled + AppConfig.evaluationEnabled);
        GameActivity.results.clear();

        // loggedIn left a token stored, so this Login goes straight to the server behind a
        // progress dialog and opens no page.
        sdk.Login(game);
        assertTrue(MFSdk.mProgressDialog.isShowing());
        await(() -> !GameActivity.results.isEmpty());
        assertFalse(MFSdk.mProgressDialog.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Strips the result line's prefix to leave the user JSON.
        JSONObject user = JSON.parseObject(GameActivity.results.get(0).substring("result 2 success: ".length()));
        assertEquals(SpStorage.get(game).get("token") + MFContext.uuid, user.getString("token") + user.getString("uuid"));
        assertEquals(64, user.getString("signature").length());
        assertTrue(logs().contains("trackEvent sign_up null"));
    }

    @Test
    public void refusedTokenGives204ThenLoginPage() throws Exception {
        GameActivity game = startGame();
        // Takes off the login page that GameActivity's own Login opened at start.
        shadowOf(game).getNextStartedActivity();
        SpStorage.get(game).put("token", "stale");
        sdk.Login(game);
        await(() -> !GameActivity.results.isEmpty());
        assertEquals("result 2 failed 204: unknown token", GameActivity.results.get(0));
        assertEquals(101, shadowOf(game).getNextStartedActivity().getIntExtra("V", 0));
    }

    @Test
    public void forcedUpdateShowsOnlyTheUpdateDialog() throws Exception {
        SdkServer.configure("update_url=https://store.example/game", "force_update=1");
        GameActivity game = startGame();
        shadowOf(game).getNextStartedActivity();
        sdk.Login(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        // The click runs UpdateDialogCallback, which starts a view intent for the update URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("https://store.example/game", shadowOf(game).getNextStartedActivity().getDataString());
        // No listener result at all: a forced update stops the login.
        assertTrue(GameActivity.results.isEmpty());
    }

    @Test
    public void roleAndEventsReachServerAndAnalyticsOnlyWithStatistics() throws Exception {
        GameActivity game = loggedIn();
        // The final true reaches the server as create_role 1, as the second await checks.
        sdk.updateUserInfo("role7", "Castle", "9", true);
        sdk.LogEvent(game, "level_up");
        sdk.tutorialCompletionEvent(game);
        sdk.ActiveApp(game, "key1");
        // Requests go out off the main thread, so server calls are awaited rather than asserted at
        // once.
        await(() -> SdkServer.calls.stream().anyMatch(call -> ("/api/event level_up " + MFContext.uuid).equals(call.get("path") + " " + call.get("name") + " " + call.get("uuid"))));
        await(() -> SdkServer.calls.stream().anyMatch(call -> ("/api/role role7 9 1 " + MFContext.username)
                .equals(call.get("path") + " " + call.get("role_id") + " " + call.get("server_id") + " " + call.get("create_role") + " " + call.get("username"))));
        // endsWith leaves out the entries that logging in already wrote.
        assertTrue(logs(), logs().endsWith("trackEvent level_up null, logEvent tutorial_complete null, trackEvent tutorial_complete null, "
                + "logEvent active_app null, trackEvent active_app {app_key=key1}]"));

        // With statistics off none of the three calls logs under either analytics tag; the log is
        // cleared first so that only these calls count.
        sdk.setStatistics(false);
        ShadowLog.clear();
        sdk.LogEvent(game, "quiet");
        sdk.tutorialCompletionEvent(game);
        sdk.ActiveApp(game, "key1");
        assertEquals("[]", logs());
    }

    private static String logs() {
        // The List's toString gives the "[a, b]" form that the assertions compare.
        return ShadowLog.getLogs().stream().filter(item -> item.tag.matches("AppsFlyer|FirebaseAnalytics")).map(item -> item.msg).toList().toString();
    }

    @Test
    public void hostSettersChooseTheServer() {
        // Each setter moves the host and a later one overrides an earlier one; setEnv(DEBUG)
        // points at the local server, and the TW setter also turns statistics off.
        sdk.setTwCkeck(true);
        assertEquals("https://tw.sdk.example/game-hub", RemoteRequestUrl.gameHub());
        assertFalse(MFContext.statisticsEnabled);
        sdk.setKoLocal(true);
        assertEquals("https://ko.sdk.example/game-hub", RemoteRequestUrl.gameHub());
        sdk.setChessClass(true);
        assertEquals("https://chess.sdk.example/game-hub", RemoteRequestUrl.gameHub());
        sdk.setEnv(MFHostType.DEBUG);
        assertEquals("http://localhost:8080/game-hub", RemoteRequestUrl.gameHub());
    }

    @Test
    public void unreadPollMarksTheFloatAndItsMenu() throws Exception {
        sdk.setSingleActivity(true);
        GameActivity game = loggedIn();
        // Gives this user the message entry {1, 0}; advancing the main looper's clock one second
        // lets a scheduled poll fire.
        SdkServer.messages.put(MFContext.uuid, new int[]{1, 0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> floatButton(game).getText().toString().equals("MF \u25CF"));
        floatButton(game).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Only the Feedback item carries the mark, and clicking item 1 opens page 103.
        assertEquals("[User center, Feedback \u25CF, FS]", List.of(menu.getItems()).toString());
        menu.clickOnItem(1);
        assertEquals(103, shadowOf(game).getNextStartedActivity().getIntExtra("V", 0));
    }
}
