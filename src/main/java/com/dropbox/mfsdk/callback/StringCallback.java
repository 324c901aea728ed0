/*
 * Receives one string; ApiClient passes the whole unread answer as JSON.
 */
package com.dropbox.mfsdk.callback;

public interface StringCallback {
    void onSuccess(String value);
}
