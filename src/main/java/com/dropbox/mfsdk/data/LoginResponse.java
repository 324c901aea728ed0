/*
 * Guest login data; the JSON key "new" maps to new_, since new is reserved.
 */
package com.dropbox.mfsdk.data;

import com.alibaba.fastjson.annotation.JSONField;

public class LoginResponse {
    public String token;
    @JSONField(name = "new")
    public int new_;
}
