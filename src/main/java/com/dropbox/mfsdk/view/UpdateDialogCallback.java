/*
 * Click action for the update button: it opens AppConfig.updateUrl in whichever app handles a view
 * intent, then dismisses the dialog itself, since UpdateDialog's button listener no longer does.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dropbox.mfsdk.data.AppConfig;

public class UpdateDialogCallback implements View.OnClickListener {
    private final Context context;
    private final UpdateDialog dialog;

    public UpdateDialogCallback(Context context, UpdateDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.updateUrl));
        // Needed when context is not an Activity, because starting an activity from such a context
        // without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dialog.dismiss();
    }
}
