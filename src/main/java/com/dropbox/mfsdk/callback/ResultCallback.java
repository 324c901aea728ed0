/*
 * Callback for ApiClient results; by default, failures are only debug-logged.
 */
package com.dropbox.mfsdk.callback;

import com.dropbox.mfsdk.utils.Logger;

public interface ResultCallback<T> {
    void onSuccess(T result);

    default void onFaild(int errorCode, String errorMsg) {
        Logger.d("REQUEST_FAILED", errorCode + ":" + errorMsg);
    }
}
