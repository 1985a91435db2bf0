/*
 * Every answer depends only on whether the SIM is ready. answer wraps the code and token as JSON
 * and posts onTokenSuccess or onTokenFailed to the main thread. page, when set, is the open
 * LoginAuthActivity that hideLoginLoading and quitLoginPage act on. The timeout arguments and the
 * check type are ignored.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the phone-number login SDK (a sign-in service). With a ready SIM it answers 600024
 * (environment), 600000 (prefetch) and opens LoginAuthActivity, else 600007; later, as JSON TokenRet.
 */
public final class PhoneNumberAuthHelper {
    public static PhoneNumberAuthHelper instance;
    final Context context;
    final LinkedHashMap<String, View> customViews = new LinkedHashMap<>();
    TokenResultListener authListener;
    AuthUIControlClickListener clickListener;
    AuthUIConfig config;
    boolean userControlCancel;
    LoginAuthActivity page;

    private PhoneNumberAuthHelper(Context context) {
        this.context = context;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper(context.getApplicationContext());
        instance.authListener = listener;
        return instance;
    }

    public Reporter getReporter() {
        return new Reporter();
    }

    /** The stand-in logs nothing, sends no device id, checks no credentials and has one theme. */
    public static final class Reporter {
        public void setLoggerEnable(boolean enable) {}
    }

    public void prohibitUseUtdid() {}

    public void setAuthSDKInfo(String info) {}

    public void setAuthPageUseDayLight(boolean dayLight) {}

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        clickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.config = config;
    }

    public void addAuthRegistViewConfig(String id, View view) {
        customViews.put(id, view);
    }

    public void removeAuthRegisterViewConfig() {
        customViews.clear();
    }

    /** Back and the switch link then leave the page open until quitLoginPage. */
    public void userControlAuthPageCancel() {
        userControlCancel = true;
    }

    /** The stand-in keeps no prefetched number. */
    public void clearPreInfo() {}

    public void checkEnvAvailable(int type) {
        answer(authListener, simReady() ? "600024" : "600007", null);
    }

    public void accelerateLoginPage(int timeoutMs, TokenResultListener listener) {
        answer(listener, simReady() ? "600000" : "600007", null);
    }

    public void getLoginToken(Context context, int timeoutMs) {
        if (simReady()) context.startActivity(new Intent(context, LoginAuthActivity.class));
        else answer(authListener, "600007", null);
    }

    /** Ends the loading state that a login tap starts. */
    public void hideLoginLoading() {
        if (page != null) page.loginButton.setEnabled(true);
    }

    public void quitLoginPage() {
        if (page != null) page.finish();
    }

    /** 600000, 600001 and 600024 are successes. */
    void answer(TokenResultListener listener, String code, String token) {
        if (listener == null) return;
        try {
            String ret = new JSONObject().put("code", code).put("token", token).toString();
            boolean ok = code.equals("600000") || code.equals("600001") || code.equals("600024");
            new Handler(Looper.getMainLooper()).post(() -> {
                if (ok) listener.onTokenSuccess(ret);
                else listener.onTokenFailed(ret);
            });
        } catch (Exception ignored) {
        }
    }

    private boolean simReady() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
