/*
 * A bound service whose local binder returns the service object itself, so a client in the same
 * process calls its methods directly. Each method forwards to the shared FloatWindow instance.
 */
package com.dropbox.mfsdk.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dropbox.mfsdk.floatview.FloatWindow;

/**
 * Bound by MFInit when the game has several activities; drives FloatWindow's button and its dot.
 */
public class FloatViewService extends Service {
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned for every bind.
        return binder;
    }

    public void showFloat() {
        FloatWindow.getInstance().show();
    }

    public void hideFloat() {
        FloatWindow.getInstance().hide();
    }

    public void openUserCenter() {
        FloatWindow.getInstance().openUserCenter();
    }

    public void openFeedback() {
        FloatWindow.getInstance().openFeedback();
    }

    public void openFs() {
        FloatWindow.getInstance().openFs();
    }

    public void showDot(boolean show) {
        // Sets only the button dot; the menu item dots are cleared, because cs and hub are passed
        // false.
        FloatWindow.getInstance().updateBadges(show, false, false);
    }
}
