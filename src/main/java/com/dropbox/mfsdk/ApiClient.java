/*
 * Runs each server call on a new thread and hands its answer back through a main-looper Handler.
 * Public methods choose a path and build parameters with params; post adds app_id, shows the
 * dialog when the result type is not JSONObject, and calls send, which form-encodes the map and
 * reads the whole reply as text. Calls share no state beyond MFSdk and MFContext values read at
 * call time, and their replies may arrive in any order.
 */
package com.dropbox.mfsdk;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.callback.StringCallback;
import com.dropbox.mfsdk.data.AppConfig;
import com.dropbox.mfsdk.data.LoginResponse;
import com.dropbox.mfsdk.data.OrderInfo;
import com.dropbox.mfsdk.data.UserInfo;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.BeanMapper;
import com.dropbox.mfsdk.utils.DeviceInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Form POSTs to the SDK's server, answered with {"code":0,"msg":"...","data":{...}}. Callbacks run
 * on the main looper with the data as the type asked for, or the whole answer as a JSONObject; a
 * non-zero code or an I/O error goes to onFaild. Logins and orders show the loading dialog.
 */
public class ApiClient {

    public static void init() {
        // Stores the config answer in AppConfig and MFContext for later reads; no failure handler
        // is given, so a failed request only logs and the defaults stay.
        post("/api/config", params("channel", AppConfig.channel), JSONObject.class, answer -> {
            JSONObject data = answer.getJSONObject("data");
            AppConfig.updateUrl = data.getString("update_url");
            AppConfig.gameHubEnabled = data.getString("game_hub");
            AppConfig.evaluationEnabled = data.getString("evaluation");
            // Only a force_update of exactly 1 forces updates; 0, any other number or a missing
            // key leaves it false.
            MFContext.forceUpdate = data.getIntValue("force_update") == 1;
        });
    }

    public static void login(DeviceInfo deviceInfo, ResultCallback<LoginResponse> callback) {
        post("/api/guest", BeanMapper.toMap(deviceInfo), LoginResponse.class, callback);
    }

    public static void autoLogin(String token, ResultCallback<UserInfo> callback) {
        post("/api/user", params("token", token), UserInfo.class, callback);
    }

    public static void createOrder(String uuid, String sku, String token, String cpOrder, ResultCallback<OrderInfo> callback) {
        // notify_url comes from MFContext.payExtra and is dropped from the body when null, because
        // send skips null values.
        post("/api/order", params("uuid", uuid, "sku", sku, "token", token, "cp_order", cpOrder, "notify_url", MFContext.payExtra), OrderInfo.class, callback);
    }

    public static void reportPurchase(String orderId, String purchaseToken, ResultCallback<JSONObject> callback) {
        post("/api/pay", params("order_id", orderId, "purchase_token", purchaseToken, "notify_url", MFContext.payExtra), JSONObject.class, callback);
    }

    public static void updateUser(String username, String roleId, String serverName, String serverId, String createRole) {
        // The reply is ignored here, and failures only reach the default debug log; logEvent below
        // works the same way.
        post("/api/role", params("username", username, "role_id", roleId, "server_name", serverName, "server_id", serverId, "create_role", createRole), JSONObject.class, answer -> { });
    }

    public static void logEvent(String eventType, String eventName, String uuid, String eventValue, String extra) {
        post("/api/event", params("type", eventType, "name", eventName, "uuid", uuid, "value", eventValue, "extra", extra), JSONObject.class, answer -> { });
    }

    public static void getUnreadCount(StringCallback callback) {
        // Hands over the whole answer as JSON text, with code and msg, not just data; a failure
        // never reaches the StringCallback.
        post("/api/unread", params("uuid", MFContext.uuid), JSONObject.class, answer -> callback.onSuccess(answer.toJSONString()));
    }

    /**
     * Reads arguments as key, value pairs: an odd count throws ArrayIndexOutOfBoundsException on
     * the last key, a repeated key keeps the later value, and null values stay in the map until
     * send skips them.
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static <T> void post(String path, Map<String, Object> params, Class<T> type, ResultCallback<T> callback) {
        // The dialog is shown on the caller's thread before the request starts and dismissed on
        // the main looper when the answer arrives.
        Dialog loading = type == JSONObject.class ? null : MFSdk.mProgressDialog;
        if (loading != null) {
            loading.show();
        }
        // Written into the caller's own map, replacing any app_id already there.
        params.put("app_id", MFSdk.mfContext.appId);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject answer;
            try {
                // Any exception here, such as a timeout, an HTTP error status, an empty body or
                // text that is not JSON, becomes the code -1 answer below, so the callback still
                // runs.
                answer = JSON.parseObject(send(RemoteRequestUrl.url(path), params));
            } catch (Exception e) {
                answer = new JSONObject().fluentPut("code", -1).fluentPut("msg", String.valueOf(e));
            }
            JSONObject result = answer;
            main.post(() -> {
                if (loading != null) {
                    loading.dismiss();
                }
                // getIntValue gives 0 when code is missing, so such an answer counts as success.
                if (result.getIntValue("code") != 0) {
                    callback.onFaild(result.getIntValue("code"), result.getString("msg"));
                } else {
                    // A missing data key passes null to onSuccess.
                    callback.onSuccess(type == JSONObject.class ? type.cast(result) : result.getObject("data", type));
                }
            });
        }).start();
    }
    private static String send(String url, Map<String, Object> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                // Keys go in as they are and values are URL-encoded; e.g. token "a b" and app_id
                // "7" may give "app_id=7&token=a+b", in HashMap order.
                body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The 10 s connect and read limits keep the worker thread from waiting without end.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
