/*
 * Walks one session through the SDK's own login activity rather than Login3: the logo and guest
 * icon set before start must appear in its layout, the guest button must finish the page and
 * report a user named guest plus digits, and after logout no token is stored, so Login opens the
 * login page again.
 */
package com.dropbox.mfsdk.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dropbox.mfsdk.SdkTest;
import com.dropbox.mfsdk.utils.SpStorage;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's example: the login page's guest button logs in, then the game logs out.
 */
public class ExampleTest extends SdkTest {
    @Test
    public void guestLoginThenLogout() throws Exception {
        sdk.setLogo(android.R.drawable.star_on);
        sdk.setResId(0, android.R.drawable.ic_input_add);
        GameActivity game = startGame();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(101, page.getIntExtra("V", 0));

        MFActivity loginPage = Robolectric.buildActivity(MFActivity.class, page).setup().get();
        // Assumes the page's root layout holds the logo at index 0 and the guest button at index
        // 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) loginPage.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(android.R.drawable.star_on, shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());
        Button guest = (Button) layout.getChildAt(1);
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull(guest.getCompoundDrawables()[0]);
        guest.performClick();
        assertTrue(loginPage.isFinishing());
        await(() -> GameActivity.results.size() == 1);
        assertTrue(GameActivity.results.get(0), GameActivity.results.get(0).matches("result 2 success: \\{.*\"username\":\"guest\\d+\".*"));

        sdk.Logout(game);
        await(() -> GameActivity.results.size() == 2);
        assertEquals("result 4 success: success", GameActivity.results.get(1));
        assertNull(SpStorage.get(game).get("token"));
        sdk.Login(game);
        assertEquals(101, shadowOf(game).getNextStartedActivity().getIntExtra("V", 0));
    }
}
