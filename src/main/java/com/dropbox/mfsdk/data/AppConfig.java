/*
 * Server config filled by ApiClient.init; channel is sent with that request.
 */
package com.dropbox.mfsdk.data;

public class AppConfig {
    public static String channel;
    public static String updateUrl = "";
    public static String gameHubEnabled = "";
    public static String evaluationEnabled = "";
}
