package com.dropbox.mfsdk.enums;

/**
 * The SDK's server per environment: placeholders, but for DEBUG, this machine's server stand-in.
 */
public enum MFHostType {
    RELEASE("https://sdk.example"),
    DEBUG("http://localhost:8080"),
    TW("https://tw.sdk.example"),
    KO("https://ko.sdk.example"),
    CHESS("https://chess.sdk.example");

    public final String host;

    MFHostType(String host) {
        this.host = host;
    }
}
