/*
 * Data of the /api/user answer for a token login.
 */
package com.dropbox.mfsdk.data;

public class UserInfo {
    public String uuid;
    public String username;
}
