/*
 * Runs Android runtime permission requests: it lists denied permissions, shows a rationale dialog
 * from string resource names, starts a request, and routes the activity's result back to the
 * stored callback. Only one request is tracked at a time. requestPermissions stores the code and
 * callback, and the activity must forward its result to onRequestPermissionsResult, which delivers
 * it once and then clears the callback.
 */
package com.dropbox.mfsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Code and callback of the request in flight; a later request replaces both.
     */
    private static int pendingCode;
    private static PermissionCallback pendingCallback;

    public static String[] getDeniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Checks each permission against this process's pid and uid.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // Returns an empty array when everything is granted.
        return denied.toArray(new String[0]);
    }

    public static void showRationaleDialog(Context context, String msgName, String okName, String cancelName, DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(ResourceUtils.getString(context, msgName))
                .setPositiveButton(ResourceUtils.getString(context, okName), (dialog, which) -> listener.onConfirm());
        // With a cancel name, the dialog gets a negative button and can't be dismissed by back or
        // an outside touch; without one, it stays cancelable, and dismissing it calls neither
        // listener method.
        if (cancelName != null) {
            builder.setCancelable(false).setNegativeButton(ResourceUtils.getString(context, cancelName), (dialog, which) -> listener.onCancel());
        }
        builder.show();
    }

    public static void requestPermissions(Context context, int requestCode, String[] permissions, PermissionCallback callback) {
        pendingCode = requestCode;
        pendingCallback = callback;
        ((Activity) context).requestPermissions(permissions, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallback;
        // Results with another code, or results arriving after delivery, are ignored.
        if (callback == null || requestCode != pendingCode) {
            return;
        }
        // Cleared before delivery, so the callback runs at most once per request.
        pendingCallback = null;
        List<String> denied = new ArrayList<>();
        boolean permanentlyDenied = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // A denied permission for which no rationale is asked usually means "don't ask
                // again"; one such permission marks the whole result permanent.
                permanentlyDenied |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        // Empty results: the request was interrupted.
        if (grantResults.length > 0 && denied.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            // For example, results [GRANTED, DENIED] pass just the second permission; empty
            // results pass an empty array with false.
            callback.onPermissionDenied(denied.toArray(new String[0]), permanentlyDenied);
        }
    }

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, boolean permanentlyDenied);
    }
}
