package com.dropbox.mfsdk;

/**
 * The game's listener for every SDK result: 2 login, 3 payment, 4 logout, 5 permissions.
 */
public interface IMFListenter {
    void onSuccess(int resultCode, String message);

    void onFaild(int resultCode, int errorCode, String message);
}
