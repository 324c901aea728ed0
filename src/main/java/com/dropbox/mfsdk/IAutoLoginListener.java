/*
 * Receives one error notice with no details about the failure.
 */
package com.dropbox.mfsdk;

public interface IAutoLoginListener {
    void onError();
}
