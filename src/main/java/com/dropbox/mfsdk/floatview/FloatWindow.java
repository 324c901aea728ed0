/*
 * One lazily created instance attaches a button to the current activity's content view; tapping it
 * opens a three-item dialog whose items start MFActivity with a page code and address.
 * updateBadges stores dot flags, which show applies to the button and showMenu applies to the
 * items the next time they render. MFSdk.mContext must be an Activity when show runs.
 */
package com.dropbox.mfsdk.floatview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.MFContext;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.view.MFActivity;

/**
 * A button over the game offering the user center, feedback and fs pages; a dot marks unread
 * messages on the button (total), user center (hub) and feedback (cs).
 */
public class FloatWindow {
    private static FloatWindow instance;
    private Button button;
    /**
     * Dot flags read each time labels are built: total for the button, hub and cs for the menu
     * items.
     */
    private boolean total;
    private boolean cs;
    private boolean hub;

    public static synchronized FloatWindow getInstance() {
        if (instance == null) {
            instance = new FloatWindow();
        }
        return instance;
    }

    public void show() {
        // Throws ClassCastException if MFSdk.mContext is not an Activity.
        Activity activity = (Activity) MFSdk.mContext;
        // A view belongs to one activity's window, so a different activity gets a new button; the
        // old one is not removed from its activity.
        if (button == null || button.getContext() != activity) {
            button = new Button(activity);
            button.setOnClickListener(view -> showMenu(activity));
            // Anchored to the start edge and centred vertically.
            activity.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        button.setText(label("float_button", total));
        button.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    public void updateBadges(boolean total, boolean cs, boolean hub) {
        this.total = total;
        this.cs = cs;
        this.hub = hub;
        // Before show has built a button, only the flags are kept; show and showMenu apply them
        // later.
        if (button != null) {
            button.setText(label("float_button", total));
        }
    }

    private String label(String name, boolean badge) {
        // Looks up the string resource by name and appends a dot mark when badge is true.
        return ResourceUtils.getString(MFSdk.mContext, name) + (badge ? " \u25CF" : "");
    }

    private void showMenu(Activity activity) {
        String[] entries = {label("float_user_center", hub), label("float_feedback", cs), label("float_fs", false)};
        new AlertDialog.Builder(activity).setItems(entries, (dialog, which) -> {
            // which follows the entries order: 0 is user center, 1 is feedback, and anything else
            // is fs.
            if (which == 0) {
                openUserCenter();
            } else if (which == 1) {
                openFeedback();
            } else {
                openFs();
            }
        }).show();
    }

    public void openUserCenter() {
        open(102, "/user-center");
    }

    public void openFeedback() {
        open(103, "/feedback");
    }

    public void openFs() {
        open(104, "/fs");
    }

    private void open(int page, String path) {
        Intent intent = new Intent(MFSdk.mContext, MFActivity.class);
        intent.putExtra("V", page);
        // For example, "/feedback" gives host + "/feedback?app_id=...&uid=..."; values are not
        // URL-encoded, and a null uuid appears as "uid=null".
        intent.putExtra("R", RemoteRequestUrl.url(path) + "?app_id=" + MFSdk.mfContext.appId + "&uid=" + MFContext.uuid);
        MFSdk.mContext.startActivity(intent);
    }
}
