/*
 * Builds the update prompt from string resources, with one positive button whose action
 * setCallback supplies; create shows the dialog before returning because the button view exists
 * only once the dialog has been shown.
 */
package com.dropbox.mfsdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dropbox.mfsdk.utils.ResourceUtils;

/**
 * Shown as soon as it is created; it cannot be cancelled.
 */
public class UpdateDialog extends AlertDialog {
    private UpdateDialog(Context context) {
        super(context);
        setCancelable(false);
        setMessage(ResourceUtils.getString(context, "update_msg"));
        setButton(BUTTON_POSITIVE, ResourceUtils.getString(context, "update_ok"), (DialogInterface.OnClickListener) null);
    }

    public static UpdateDialog create(Context context) {
        UpdateDialog dialog = new UpdateDialog(context);
        dialog.show();
        return dialog;
    }

    public void setCallback(View.OnClickListener callback) {
        // Setting the view's listener replaces AlertDialog's own click handling, so a click no
        // longer dismisses the dialog by itself.
        getButton(BUTTON_POSITIVE).setOnClickListener(callback);
    }
}
