/*
 * Acts as the game-facing entry point of a singleton SDK. AppInit sets up analytics, push and the
 * HTTP layer. MFInit stores the app credentials, the Activity context and the billing and
 * float-window plumbing; later calls handle login, logout, purchases, permissions, store rating
 * and in-game web pages. Login, logout and billing-error results go through mfContext.listener,
 * which packs them into Messages for messageHandler; that handler dismisses the loading dialog,
 * updates static login state and then calls the game's IMFListenter, while some failures call the
 * game listener directly. Login state and configuration live in static MFContext and AppConfig
 * fields, and setters such as setStatistics, setTwCkeck and setSingleActivity must run before
 * AppInit or MFInit for those to see them.
 */
package com.dropbox.mfsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.a.a.c.d;
import com.a.a.i;
import com.a.a.j;
import com.a.a.m;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dropbox.mfsdk.analytics.EventTracker;
import com.dropbox.mfsdk.assets.AssetReader;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.callback.StringCallback;
import com.dropbox.mfsdk.data.AppConfig;
import com.dropbox.mfsdk.data.LoginResponse;
import com.dropbox.mfsdk.data.OrderInfo;
import com.dropbox.mfsdk.data.UserInfo;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.fcm.FcmPush;
import com.dropbox.mfsdk.floatview.FloatWindow;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.google.BillingHelper;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.request.RequestConfig;
import com.dropbox.mfsdk.utils.AppInfo;
import com.dropbox.mfsdk.utils.BeanMapper;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.DeviceId;
import com.dropbox.mfsdk.utils.DeviceInfo;
import com.dropbox.mfsdk.utils.Initializer;
import com.dropbox.mfsdk.utils.Logger;
import com.dropbox.mfsdk.utils.MetaDataReader;
import com.dropbox.mfsdk.utils.PermissionUtils;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.SpStorage;
import com.dropbox.mfsdk.view.EvaluationDialog;
import com.dropbox.mfsdk.view.LoadingDialog;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.UpdateDialog;
import com.dropbox.mfsdk.view.UpdateDialogCallback;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance fields hold only the float-window, billing and handler plumbing; login and
 * configuration state are static, here and in MFContext, and every call reaches them through the
 * one object getInstance returns.
 */
public class MFSdk {

    /**
     * Failure codes for OnOpenGameHubListener.onFailed: 300 before MFInit, 301 without a stored
     * token or uuid, 302 when AppConfig.gameHubEnabled isn't "1".
     */
    public static final int NOT_INIT = 300;
    public static final int NOT_LOGGED = NOT_INIT + 1;
    public static final int UNOPENED = NOT_INIT + 2;

    /**
     * The game's callback, set by MFInit; messageHandler forwards every queued result to it, and a
     * few failure paths call it directly.
     */
    private static IMFListenter listener;
    private static MFSdk instance;
    /**
     * Set by MFInit and used as the initialized check: Login, Logout, OpenPayCenter, openGameHub
     * and showEvaluationDialog stop early while it is null.
     */
    public static Context mContext;
    public static MFContext mfContext = new MFContext();
    /**
     * Replaced by calls that start an async flow and dismissed by messageHandler when the next
     * result of either kind arrives.
     */
    public static LoadingDialog mProgressDialog;
    /**
     * Non-null only while bound to FloatViewService, which MFInit does only when singleActivity is
     * false.
     */
    private FloatViewService floatService;
    private TaskHandler taskHandler;
    /**
     * Set by MFInit only in single-activity mode, so at most one of floatService and floatWindow
     * is in use.
     */
    private FloatWindow floatWindow;
    private String storePackage = "";

    /**
     * MFInit registers this with BillingHelper, and onResume registers it again. Consume results
     * go straight to the game listener with result code 3, skipping messageHandler, while onError
     * goes through mfContext.listener and so also dismisses the loading dialog.
     */
    private BillingHelper.BillingListener billingListener = new BillingHelper.BillingListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {

        }

        @Override
        public void onConsumeFinished(String paySecret, int responseCode) {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                listener.onSuccess(3, "success");
            } else {
                // The message carries the purchase token after a fixed prefix, e.g. token abc
                // gives "PurchaseToken:abc".
                listener.onFaild(3, responseCode, "PurchaseToken:" + paySecret);
            }
        }

        @Override
        public void onError(int responseCode, String debugMessage) {
            mfContext.listener.onFaild(3, responseCode, debugMessage);
        }
    };

    /**
     * Tracks the bound FloatViewService so the float button and pages can be driven through it;
     * floatService is null before binding and after a disconnect.
     */
    private final ServiceConnection floatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to FloatViewService.LocalBinder, so this connection works only
            // with that in-process service.
            floatService = ((FloatViewService.LocalBinder) service).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            floatService = null;
            Logger.d("FloatViewService", "--------------disconnect");
        }
    };

    private int fbIconResId = 0;
    private int visiterIconResId = 0;

    /**
     * Synchronized so two threads can't both see null and build separate instances; the first
     * caller's thread also becomes the looper thread of messageHandler.
     */
    public static synchronized MFSdk getInstance() {
        if (instance == null) {
            instance = new MFSdk();
        }
        return instance;
    }

    /**
     * Installs the internal listener in the shared mfContext. Each result becomes a Message with
     * arg1 as the result code, arg2 as the error code and obj as the text, so callbacks from any
     * thread reach the game on messageHandler's looper.
     */
    @SuppressLint("HandlerLeak")
    private MFSdk() {
        // results are forwarded to the main-thread handler
        mfContext.listener = new IMFListenter() {
            @Override
            public void onSuccess(int resultCode, String message) {

                Message msg = new Message();
                msg.arg1 = resultCode;
                msg.arg2 = 0;
                msg.obj = message;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFaild(int resultCode, int errorCode, String message) {
                Message msg = new Message();
                msg.arg1 = resultCode;
                msg.arg2 = errorCode;
                msg.obj = message;
                messageHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Delegates with a fixed AppsFlyer key string; games that have their own key call the
     * three-argument form.
     */
    public void AppInit(Context context, String channel) {
        AppInit(context, channel, "YOUR_APPSFLYER_DEV_KEY");
    }

    /**
     * Call once before MFInit. statisticsEnabled is read here to decide whether AppsFlyer starts
     * tracking and Firebase Analytics is attached to EventTracker, so setStatistics and setTwCkeck
     * must come first.
     */
    public void AppInit(Context context, String channel, String afKey) {
        Initializer.init(context);
        FcmPush.init(context);

        if (MFContext.statisticsEnabled) {
            AppsFlyerLib.getInstance().setDebugLog(true);
            // AppsFlyer gets the SDK's own device id before tracking starts.
            AppsFlyerLib.getInstance().setAndroidIdData(DeviceId.get(context));
            // startTracking takes the Application, hence the cast of getApplicationContext.
            AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext(), afKey);
            // Firebase tracker
            EventTracker.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        // The Facebook app id comes from manifest meta-data; LogEvent passes it to
        // AppEventsLogger.
        MFContext.fbAppId = MetaDataReader.read(context, "com.facebook.sdk.ApplicationId");
        Logger.d("fb_id:", MFContext.fbAppId);
        AppConfig.channel = channel;
        m.a(i.a(context).a(10000).b(10000).a(new com.a.a.b.d(context).a(false)).a(new d(context).a(false)).a("SDKVersion", MFContext.sdkVersionName).c(3).a());
        j.a(false);
        j.a("MFSDK");
        setDebugLog(true);
    }

    /**
     * context must be an Activity: it is cast for BillingHelper, which gets billingListener here,
     * and it starts the float service. setSingleActivity must be called first, because the mode
     * read here picks FloatViewService or FloatWindow, and onDestory and TaskHandler read the same
     * flag later.
     */
    public void MFInit(Context context, String appId, String appKey, IMFListenter listener) {
        MFSdk.mContext = context;
        mfContext.appId = appId;
        mfContext.appKey = appKey;
        mfContext.appVersion = AppInfo.getAppVersion(context);
        MFSdk.listener = listener;

        mProgressDialog = LoadingDialog.create(context);

        MFContext.spStorage = SpStorage.get(context);
        // payway.txt is read from the app's assets into static MFContext.
        MFContext.paywayConfig = AssetReader.read(MFSdk.mContext, "payway.txt");
        if (!MFContext.singleActivity) {
            // bind float-window service
            Intent intent = new Intent(mContext, FloatViewService.class);
            // Started as well as bound: a started, bound service runs until it is both stopped and
            // unbound, and onDestory does both.
            mContext.startService(intent);
            mContext.bindService(intent, floatConnection, Context.BIND_AUTO_CREATE);
        } else {
            floatWindow = FloatWindow.getInstance();
        }

        // google billing init
        BillingHelper.get((Activity) context).addListener(billingListener);

        ApiClient.init();
        requestStoragePermissions(context);
        // A no-argument Handler binds to the looper of the calling thread, so the unread-count
        // polls run on the thread that called MFInit.
        taskHandler = new TaskHandler(MFSdk.this);
    }

    /**
     * A grant sets RequestConfig's storage flag; a denial reports result 5 with error 504 to the
     * game listener straight away, without going through messageHandler.
     */
    private void requestStoragePermissions(Context context) {
        requestPermissionsWithDialog(context, new OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                RequestConfig.setStorageGranted(true);
            }

            @Override
            public void onPermissionDenied() {
                listener.onFaild(5, 504, "PermissionDenied");
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Deprecated
    public void setDebug(boolean debug) {
        RemoteRequestUrl.setDebug(debug);
    }

    public void setEnv(MFHostType mfHostType) {
        RemoteRequestUrl.setHostType(mfHostType);
    }

    /**
     * Switches the SDK's Logger and Facebook debug mode together; the three Facebook logging
     * behaviours are added whatever the flag.
     */
    public void setDebugLog(boolean debugLog) {
        j.a(debugLog);
        j.a("MFSDK");
        Logger.setEnabled(debugLog);

        FacebookSdk.setIsDebugEnabled(debugLog);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
    }

    /**
     * Turning the check on also sets statisticsEnabled to false; turning it off leaves statistics
     * as they were. It must precede AppInit to keep AppsFlyer from starting.
     */
    @Deprecated
    public void setTwCkeck(boolean twCheck) {
        RemoteRequestUrl.setTwCheck(twCheck);
        if (twCheck)
            MFContext.statisticsEnabled = false;
    }

    @Deprecated
    public void setKoLocal(boolean koLocal) {
        RemoteRequestUrl.setKoLocal(koLocal);
    }

    /**
     * Server name and role are kept in MFContext, where openGameHub puts them into its URL;
     * createRole is sent as "1" or "0".
     */
    public void updateUserInfo(String role_id, String server_name, String server_id, boolean createRole) {
        MFContext.serverName = server_name;
        MFContext.role = role_id;
        ApiClient.updateUser(MFContext.username, role_id, server_name, server_id, createRole ? "1" : "0");
    }

    public void setStatistics(boolean statisticsEnabled) {
        MFContext.statisticsEnabled = statisticsEnabled;
    }

    /**
     * Read by hideNav, which messageHandler calls after every result.
     */
    public void setIsNeedHideNav(boolean hideNavEnabled) {
        MFContext.hideNavEnabled = hideNavEnabled;
    }

    /**
     * Shows the float button, which showFloat does only once logged in, and re-registers
     * billingListener whenever a BillingHelper instance exists.
     */
    public void onResume(Context context) {
        showFloat();

        if (BillingHelper.getInstance() != null) {
            BillingHelper.getInstance().addListener(billingListener);
        }
    }

    public void onPause(Context context) {
        hideFloat();
    }

    /**
     * Call from the host activity's onDestroy. Any exception from stopping, unbinding or releasing
     * is swallowed, e.g. the IllegalArgumentException unbindService throws for a connection that
     * isn't bound.
     */
    public void onDestory(Context context) {
        mProgressDialog = null;
        try {
            Intent intent = new Intent(context, FloatViewService.class);
            context.stopService(intent);

            // In single-activity mode the service was never bound, so there is nothing to unbind.
            if (!MFContext.singleActivity)
                context.unbindService(floatConnection);

            if (BillingHelper.getInstance() != null) {
                BillingHelper.getInstance().release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the token tryLogin saved. With no token only l.onError runs and the game hears nothing;
     * with one, success sends result 2 with a signed JSON payload, and failure sends result 2 with
     * error 204 through LoginFail before l.onError.
     */
    public void AutoLogin(Context context, IAutoLoginListener l) {
        SpStorage spStorage = SpStorage.get(context);
        final String token = spStorage.get("token");
        if (token != null) {
            ApiClient.autoLogin(token, new ResultCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    try {
                        Map<String, Object> stringObjectMap = BeanMapper.toMap(userInfo);
                        // The server's signature is dropped and the token added before signing, so
                        // the fresh signature covers the token too: a map {a, signature} becomes
                        // {a, token} and then gains a new signature.
                        stringObjectMap.remove("signature");
                        stringObjectMap.put("token", token);
                        stringObjectMap.put("signature", Crypto.sign(stringObjectMap));
                        // messageHandler parses this JSON for username and uuid to set the login
                        // state.
                        mfContext.listener.onSuccess(2, JSON.toJSONString(stringObjectMap));
                    } catch (Exception e) {
                        // Calls this callback's own onFaild, so a signing error is reported like a
                        // failed auto login, including the LoginFail result and l.onError.
                        onFaild(-12, "signature fail" + e);
                    }
                }

                @Override
                public void onFaild(int errorCode, String errorMsg) {
                    Logger.d("AUTO_LOGIN_FAILED", errorCode + ":" + errorMsg);
                    LoginFail(errorCode, errorMsg);
                    if (l != null) {
                        l.onError();
                    }
                }
            });

        } else {
            if (l != null) {
                l.onError();
            }
        }
    }

    /**
     * Tracks the start even before the init check. With a non-empty AppConfig.updateUrl and
     * forceUpdate set, only ForceUpdate runs. Otherwise storage permission is requested, then a
     * stored-token auto login is tried, and the login page opens when that fails or no token
     * exists.
     */
    public void Login(Context context) {
        EventTracker.getInstance().trackLoginStart();
        if (MFSdk.mContext == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppConfig.updateUrl.equals("") && MFContext.forceUpdate) {
            ForceUpdate(context);
            return;
        }

        // messageHandler dismisses this dialog when the next result arrives.
        mProgressDialog = LoadingDialog.create(context);
        requestPermissionsWithDialog(context, new OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                AutoLogin(context, new IAutoLoginListener() {
                    @Override
                    public void onError() {
                        openLoginPage(context);
                    }
                });
            }

            @Override
            public void onPermissionDenied() {
                listener.onFaild(5, 504, "PermissionDenied");
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void ActiveApp(Context context, String appKey) {
        EventTracker.getInstance().trackActive(context, appKey);
    }

    /**
     * Does nothing while statistics are off; otherwise the same event name goes to Facebook app
     * events, AppsFlyer and the SDK server, the last tagged with the current uuid.
     */
    public void LogEvent(Context context, final String eventName) {
        if (!MFContext.statisticsEnabled) {
            return;
        }
        AppEventsLogger.newLogger(context, MFContext.fbAppId).logEvent(eventName);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
        ApiClient.logEvent(null, eventName, MFContext.uuid, null, null);
    }

    public void tutorialCompletionEvent(Context context) {
        EventTracker.getInstance().trackTutorialCompletion(context);
    }

    /**
     * SINGLE_TOP reuses an MFActivity already on top instead of stacking another; openGameHub
     * starts the same activity with V set to 105 and a URL.
     */
    private void openLoginPage(Context context) {
        Intent intent = new Intent(context, MFActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("V", 101);
        context.startActivity(intent);
    }

    /**
     * Calls onPermissionGranted at once when nothing is denied or below Android 6.0, where
     * permissions are granted at install. Otherwise a rationale dialog comes first; cancelling it
     * ends the flow with neither callback called.
     */
    public void requestPermissionsWithDialog(Context context, OnPermissionListener callback, String... permissions) {

        String[] deniedPermissions = PermissionUtils.getDeniedPermissions(context, permissions);

        if (deniedPermissions.length <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onPermissionGranted();
            return;
        }
        PermissionUtils.showRationaleDialog(context, "auth_notice_msg", "auth_ok", null, new PermissionUtils.DialogListener() {
            @Override
            public void onConfirm() {
                requestPermissionsWithRetry(context, callback, permissions);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Loops until the user grants or quits: each denial shows a second dialog whose retry button
     * calls this method again and whose quit button reports onPermissionDenied.
     */
    private void requestPermissionsWithRetry(Context context, OnPermissionListener callback, String[] permissions) {
        requestPermissions(context, new OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                callback.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied() {
                PermissionUtils.showRationaleDialog(context, "auth_notice_msg1", "auth_re", "auth_quit",
                        new PermissionUtils.DialogListener() {
                            @Override
                            public void onConfirm() {
                                requestPermissionsWithRetry(context, callback, permissions);
                            }

                            @Override
                            public void onCancel() {
                                callback.onPermissionDenied();
                            }
                        });
            }
        }, permissions);
    }

    /**
     * Host activities forward permission results here; requestPermissions registers its callbacks
     * with PermissionUtils under request code 1002.
     */
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * context must be an Activity. A permanent denial offers the app's system settings page,
     * opened with request code 1002, and choosing it calls neither callback; cancelling reports
     * denial, and any other denial reports it at once.
     */
    public void requestPermissions(Context context, OnPermissionListener callback, String... permissions) {
        Activity activity = (Activity) context;
        PermissionUtils.requestPermissions(context, 1002, permissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                callback.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, boolean permanentlyDenied) {
                if (permanentlyDenied) {
                    PermissionUtils.showRationaleDialog(context, "auth_notice_setting_msg", "auth_re", "auth_quit",
                            new PermissionUtils.DialogListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package" URI with the package name points the details
                                    // screen at this app.
                                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                    activity.startActivityForResult(intent, 1002);
                                }

                                @Override
                                public void onCancel() {
                                    callback.onPermissionDenied();
                                }
                            });
                } else {
                    callback.onPermissionDenied();
                }
            }
        });
    }

    public void Login3(Context context) {
        tryLogin(context);
    }

    /**
     * Logs in with DeviceInfo, stores the returned token, then reuses AutoLogin with it, so
     * success is reported through the same signed result-2 path. AutoLogin's onError is empty here
     * because its failure has already gone through LoginFail.
     */
    public void tryLogin(Context context) {
        try {
            ApiClient.login(DeviceInfo.get(context), new ResultCallback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse responseInfo) {
                    SpStorage.get(context).put("token", responseInfo.token + "");
                    // EventTracker's new-user event fires only when new_ is 1.
                    if (responseInfo.new_ == 1) {
                        EventTracker.getInstance().trackNewUser(context);
                    }

                    AutoLogin(context, new IAutoLoginListener() {
                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onFaild(int errorCode, String errorMsg) {
                    Logger.d("TRY_LOGIN_FAILED", errorCode + ":" + errorMsg);
                    LoginFail(errorCode, errorMsg);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown before the request, e.g. from DeviceInfo.get, are only logged, and
            // the game gets no callback.
            Logger.d("TryLoginException", e.getMessage());
        }
    }

    /**
     * Removing the token makes the next Login skip auto login and open the login page. The result
     * 4 goes through messageHandler, which clears the login state.
     */
    public void Logout(Context context) {
        if (MFSdk.mContext == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        SpStorage spStorage = SpStorage.get(context);
        spStorage.remove("token");
        hideFloat();
        Log.e("TAG", "remove cookie");

        // Older Android versions need a CookieSyncManager before CookieManager is used;
        // removeAllCookie then clears every WebView cookie of the app.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        mfContext.listener.onSuccess(4, "success");
    }

    /**
     * context must be an Activity. Queries in-app SKUs and returns a map from SKU id to Google
     * Play's formatted price string, e.g. two SKUs give two entries and a repeated id keeps one.
     */
    public void getManageSkuPriceInfo(@NonNull Context context, @NonNull ArrayList<String> skuList, @NonNull final OnSkuPriceInfoCallback callback) {
        BillingHelper.get((Activity) context).querySkuDetails(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Map<String, String> skuPriceInfo = new HashMap<>();

                    if(skuDetails != null){
                        for (SkuDetails skuDetail : skuDetails) {
                            skuPriceInfo.put(skuDetail.getSku(), skuDetail.getPrice());
                        }
                        callback.onSuccess(skuPriceInfo);
                    }
                } else {
                    // onField receives the billing debug message wrapped in a Throwable.
                    callback.onField(new Throwable(billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * 谷歌查询订阅商品信息
     *
     * @param context
     * @param skuList
     * @param callback
     */
    public void getSubscripSkuPriceInfo(@NonNull Context context, @NonNull ArrayList<String> skuList, @NonNull final OnSkuPriceInfoCallback callback) {
        // Same flow as getManageSkuPriceInfo, but for SkuType.SUBS.
        BillingHelper.get((Activity) context).querySkuDetails(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Map<String, String> skuPriceInfo = new HashMap<>();

                    if(skuDetails != null){
                        for (SkuDetails skuDetail : skuDetails) {
                            skuPriceInfo.put(skuDetail.getSku(), skuDetail.getPrice());
                        }
                        callback.onSuccess(skuPriceInfo);
                    }
                } else {
                    callback.onField(new Throwable(billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * 谷歌查询商品信息回调
     */
    public interface OnSkuPriceInfoCallback {
        void onSuccess(Map<String, String> skuMap);

        void onField(Throwable error);
    }

    /**
     * Used by the permission helpers above; at most one method runs per flow, and none when the
     * first rationale or the settings offer is confirmed without a result.
     */
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public void OpenPayCenter(Context context, String sku, String notifyUrl, int serverId, String cpOrder) {
        OpenPayCenter(context, sku, notifyUrl, serverId, cpOrder, 0);
    }

    public void OpenPayCenterToAWS(Context context, String sku, String notifyUrl, int serverId, String cpOrder) {
        OpenPayCenter(context, sku, notifyUrl, serverId, cpOrder, 2);
    }

    public void OpenPayCenterToOneStore(Context context, String sku, String notifyUrl, int serverId, String cpOrder) {
        OpenPayCenter(context, sku, notifyUrl, serverId, cpOrder, 3);
    }

    public void OpenPayCenterToGoogleBilling(Context context, String sku, String notifyUrl, int serverId, String cpOrder) {
        OpenPayCenter(context, sku, notifyUrl, serverId, cpOrder, 1);
    }

    /**
     * Checks init and login (a non-empty uuid), keeps notifyUrl as MFContext.payExtra, shows the
     * loading dialog and starts the order flow in GooglePay.
     */
    public void OpenPayCenter(Context context, String sku, String notifyUrl, int serverId, String cpOrder, int platform) {

        if (MFSdk.mContext == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(MFContext.uuid)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }

        MFContext.payExtra = notifyUrl;
        mProgressDialog = LoadingDialog.create(context);

        GooglePay(context, MFContext.uuid, sku, cpOrder);
    }

    /**
     * A server order for the sku is created first with the stored token; only on success does
     * GPBridgeActivity start, with the sku and the server's order id as "extraData". Order
     * failures reach the game directly as result 3.
     */
    public void GooglePay(Context context, String uuid, final String sku, final String cpOrder) {
        SpStorage spStorage = SpStorage.get(context);
        String token = spStorage.get("token");
        ApiClient.createOrder(uuid, sku, token, cpOrder, new ResultCallback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                Intent intent = new Intent(context, GPBridgeActivity.class);
                // NEW_TASK lets the activity start from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sku", sku);
                intent.putExtra("extraData", orderInfo.order_id);
                context.startActivity(intent);
            }

            @Override
            public void onFaild(int errorCode, String errorMsg) {
                Logger.d("PAY_GET_ORDER", errorCode + ":" + errorMsg);
                listener.onFaild(3, errorCode, errorMsg);
            }
        });
    }

    /**
     * Every login failure reaches the game as result 2 with error code 204 and errorMsg as its
     * text.
     */
    public void LoginFail(int errorCode, String errorMsg) {
        mfContext.listener.onFaild(2, 204, errorMsg);
    }

    /**
     * Builds the update dialog full screen and centered with 10 px side padding; its callback gets
     * the context from MFInit.
     */
    public void ForceUpdate(Context context) {
        UpdateDialog updateDialog = UpdateDialog.create(context);
        updateDialog.setCallback(new UpdateDialogCallback(mContext, updateDialog));
        Window window = updateDialog.getWindow();
        assert window != null;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(10, 0, 10, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * The bound service takes priority over FloatWindow; before login, or with neither present,
     * nothing happens. openUserCenter and openFs follow the same rule.
     */
    public void openFeedback(Context context) {
        if (floatService != null && MFContext.isLogin) {
            floatService.openFeedback();
        } else if (floatWindow != null && MFContext.isLogin) {
            floatWindow.openFeedback();
        }
    }

    public void openUserCenter() {
        if (floatService != null && MFContext.isLogin) {
            floatService.openUserCenter();
        } else if (floatWindow != null && MFContext.isLogin) {
            floatWindow.openUserCenter();
        }
    }

    public void openFs(Context context) {
        if (floatService != null && MFContext.isLogin) {
            floatService.openFs();
        } else if (floatWindow != null && MFContext.isLogin) {
            floatWindow.openFs();
        }
    }

    /**
     * 打开游戏中心
     *
     * @param context 上下文
     */
    public void openGameHub(@NonNull Activity context, OnOpenGameHubListener listener) {
        // Checks run in order, so an uninitialized SDK reports 300 even when no user is logged in.
        if (mContext == null) {
            listener.onFailed(NOT_INIT, "Please init first!");
            return;
        }

        SpStorage sp = SpStorage.get(context);
        if (sp.get("token") == null || TextUtils.isEmpty(MFContext.uuid)) {
            listener.onFailed(NOT_LOGGED, "Please login first!");
            return;
        }

        // Only the exact string "1" enables the hub, while showEvaluationDialog blocks only on
        // "0".
        if (!AppConfig.gameHubEnabled.equals("1")) {
            listener.onFailed(UNOPENED, ResourceUtils.getString(context, "warn_notice"));
            return;
        }

        Intent openGameHubIntent = new Intent(context, MFActivity.class);
        openGameHubIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openGameHubIntent.putExtra("V", 105);
        // Text parts are percent-encoded, e.g. a server name "S 1" becomes "S%201"; app_id and uid
        // are appended as they are.
        String url = RemoteRequestUrl.gameHub() + "?app_id=" + mfContext.appId + "&app_name=" + Uri.encode(AppInfo.getAppName(context)) + "&sname=" + Uri.encode(MFContext.serverName)
                + "&role=" + Uri.encode(MFContext.role) + "&uid=" + MFContext.uuid + "&username=" + Uri.encode(MFContext.username);
        openGameHubIntent.putExtra("R", url);
        context.startActivity(openGameHubIntent);
        listener.onSuccess();
    }

    /**
     * 打开游戏中心的回调
     */
    public interface OnOpenGameHubListener {

        /**
         * 直接打开游戏中心
         */
        void onSuccess();

        /**
         * 打开游戏中心失败
         *
         * @param code   错误码
         * @param errMsg 失败提示
         */
        void onFailed(int code, String errMsg);
    }

    /**
     * Stored per instance and read back by the getters below; both stay 0 until set.
     */
    public void setResId(int fbId, int visiterId) {
        fbIconResId = fbId;
        visiterIconResId = visiterId;
    }

    public void setLogo(int resId) {
        MFContext.logoResId = resId;
    }

    /**
     * Must run before MFInit, which picks the service or FloatWindow from this flag.
     */
    public void setSingleActivity(boolean singleActivity) {
        MFContext.singleActivity = singleActivity;
    }

    @Deprecated
    public void setChessClass(boolean chessClass) {
        RemoteRequestUrl.setChessClass(chessClass);
    }

    /**
     * 获取 fb icon res id
     *
     * @return fbIconResId
     */
    public int getFbIconResId() {
        return fbIconResId;
    }

    /**
     * 获取 游客 icon res id
     *
     * @return visiterIconResId
     */
    public int getVisiterIconResId() {
        return visiterIconResId;
    }

    /**
     * hideFloatButton blocks only showing; hideFloat ignores it. Both branches need isLogin, which
     * messageHandler sets on result 2.
     */
    public void showFloat() {
        if (MFContext.hideFloatButton) {
            return;
        }
        if (floatService != null && MFContext.isLogin) {
            Logger.d("float", "show");
            floatService.showFloat();
        }
        if (floatWindow != null && MFContext.isLogin) {
            floatWindow.show();
        }
    }

    /**
     * Hides without checking login, so logout and onPause can call it in any state.
     */
    public void hideFloat() {
        if (floatService != null) {
            floatService.hideFloat();
        }
        if (floatWindow != null) {
            floatWindow.hide();
        }
    }

    public void setIsNeedHideFloatButton(boolean hideFloatButton) {
        MFContext.hideFloatButton = hideFloatButton;
    }

    /**
     * Applies immersive flags to the Activity's decor view; IMMERSIVE_STICKY exists from KitKat
     * (API 19), so earlier versions use LOW_PROFILE instead. A non-Activity context throws
     * ClassCastException, which the catch absorbs.
     */
    public void hideNav(Context context) {
        if (!MFContext.hideNavEnabled) {
            return;
        }
        try {
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(flags);
        } catch (Exception e) {
        }
    }

    public String getSdkVersionName() {
        return MFContext.sdkVersionName;
    }

    /**
     * 打开好评弹窗
     *
     * @param context
     * @param listener
     */
    @UiThread
    public void showEvaluationDialog(@NonNull Context context, String storePackage, String title, String subtitle, String evaluationOK, String evaluationNO, OnEvaluationDialogClickListener listener) {
        // Shows the dialog only when initialized, logged in and evaluationEnabled isn't "0"; the
        // "0" case reports onUnopened to the listener.
        if (MFSdk.mContext == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(MFContext.uuid)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (AppConfig.evaluationEnabled.equals("0")) {
            listener.onUnopened();
            return;
        }
        this.storePackage = storePackage;
        new EvaluationDialog(context, storePackage, title, subtitle, evaluationOK, evaluationNO, listener).show();
    }

    /**
     * 打开商店的好评
     *
     * @param context Context
     */
    @UiThread
    public void evaluateByStore(@NonNull Context context, @NonNull String storePackage) {
        // Any evaluationEnabled value except "0" lets the store page open.
        if (AppConfig.evaluationEnabled.equals("0")) {
            return;
        }
        try {

            String appPkg;
            // A null or empty storePackage falls back to this app's own package.
            if (storePackage != null && !storePackage.isEmpty()) {
                appPkg = storePackage;
            } else {
                appPkg = context.getPackageName();
            }
            this.storePackage = appPkg;
            String marketPkg = "com.android.vending";
            // setPackage limits the intent to the Play Store app; if it isn't installed,
            // startActivity throws ActivityNotFoundException, caught below.
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the looper of the thread that first called getInstance, since new Handler() binds to
     * it. arg2 of 0 selects the success branch, which applies login (result 2) or logout (result
     * 4) state before the game listener and hideNav run.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg2 == 0) {
                int resultCode = msg.arg1;
                String callbackVal = (String) msg.obj;

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (resultCode == 2) {
                    MFContext.isLogin = true;
                    showFloat();
                    // username and uuid from AutoLogin's JSON become MFContext state used by
                    // payments, the game hub and the 1000 ms delayed first unread poll.
                    Map<String, Object> obj = JSONObject.parseObject(callbackVal);
                    MFContext.username = (String) obj.get("username");
                    MFContext.uuid = (String) obj.get("uuid");
                    // first unread-message poll shortly after login
                    taskHandler.sendEmptyMessageDelayed(1516, 1000);
                    AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID);
                    // AppsFlyer and Facebook events are tied to the SDK uuid from here on.
                    AppsFlyerLib.getInstance().setCustomerUserId(MFContext.uuid);
                    AppEventsLogger.setUserID(MFContext.uuid);

                    EventTracker.getInstance().trackLoginSuccess();
                }
                // Result 4 comes from Logout; clearing uuid makes OpenPayCenter, the game hub and
                // the evaluation dialog refuse until the next login.
                if (resultCode == 4) {
                    MFContext.isLogin = false;
                    MFContext.uuid = null;
                    hideFloat();
                }
                // The game listener runs after the state updates, so it already sees the new
                // isLogin and uuid.
                listener.onSuccess(resultCode, callbackVal);
                hideNav(mContext);
            } else {
                int resultCode = msg.arg1;
                int errorCode = msg.arg2;
                String callbackVal = (String) msg.obj;

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                listener.onFaild(resultCode, errorCode, callbackVal);
                hideNav(mContext);
            }

        }
    };

    /**
     * Static, with a weak reference, so delayed messages in its queue don't hold the MFSdk
     * instance.
     */
    private static final class TaskHandler extends Handler {
        WeakReference<MFSdk> sdkRef;

        TaskHandler(MFSdk sdk) {
            sdkRef = new WeakReference<MFSdk>(sdk);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1516 is first posted 1000 ms after a login result and then re-posted every
            // 300000 ms, each time asking ApiClient for unread counts.
            if (msg.what == 1516) {
                ApiClient.getUnreadCount(new StringCallback() {
                    @Override
                    public void onSuccess(String value) {
                        try {
                            JSONObject result = JSONObject.parseObject(value);
                            JSONObject data = result.getJSONObject("data");
                            // Each count is used only as zero or non-zero, e.g. total 3, msg_cs 0,
                            // msg_hub 3 lights the main and hub badges. A missing field makes
                            // getInteger return null, whose unboxing throws and is caught below.
                            int total = data.getInteger("total");
                            int csMsg = data.getInteger("msg_cs");
                            int hubMsg = data.getInteger("msg_hub");

                            // Single-activity mode has three badges; service mode has one dot
                            // driven by total.
                            if (MFContext.singleActivity) {
                                FloatWindow.getInstance().updateBadges(total != 0, csMsg != 0, hubMsg != 0);
                            } else {
                                sdkRef.get().floatService.showDot(total != 0);
                            }
                        } catch (Exception e) {
                            Logger.d("CsMsgException", e.getMessage());
                        }
                    }
                });
                // poll again every five minutes
                sdkRef.get().taskHandler.sendEmptyMessageDelayed(1516, 5 * 60 * 1000);
            }
        }
    }
}
