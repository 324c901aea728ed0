/*
 * An alert dialog with a title, a message and two buttons: the positive one opens the store for
 * storePackage through MFSdk and then notifies the listener, and the negative one only notifies.
 */
package com.dropbox.mfsdk.view;

import android.app.AlertDialog;
import android.content.Context;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.OnEvaluationDialogClickListener;

public class EvaluationDialog extends AlertDialog {
    public EvaluationDialog(Context context, String storePackage, String title, String subtitle, String evaluationOK, String evaluationNO, OnEvaluationDialogClickListener listener) {
        super(context);
        setTitle(title);
        setMessage(subtitle);
        setButton(BUTTON_POSITIVE, evaluationOK, (dialog, which) -> {
            // The store is opened before onEvaluationOK is called.
            MFSdk.getInstance().evaluateByStore(context, storePackage);
            listener.onEvaluationOK();
        });
        setButton(BUTTON_NEGATIVE, evaluationNO, (dialog, which) -> listener.onEvaluationNO());
    }
}
