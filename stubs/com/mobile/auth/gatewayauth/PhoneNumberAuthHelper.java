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
 * Stand-in for the phone-number login SDK (a sign-in service, not here). It answers from the
 * device's SIM state: with a ready SIM the environment is available (600024), prefetch succeeds
 * (600000) and getLoginToken opens LoginAuthActivity; otherwise the answer is 600007 (no usable
 * SIM). Answers come later on the main thread, as JSON TokenRet.
 */
public final class PhoneNumberAuthHelper {
    public static PhoneNumberAuthHelper instance;
    final Context context;
    final LinkedHashMap<String, View> customViews = new LinkedHashMap<>();
    TokenResultListener authListener;
    AuthUIControlClickListener clickListener;
    AuthUIConfig config = new AuthUIConfig.Builder().create();
    boolean userControlCancel;
    LoginAuthActivity page;
    /** The masked number fetched by accelerateLoginPage. */
    String preInfo;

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

    /** The stand-in logs nothing. */
    public static final class Reporter {
        public void setLoggerEnable(boolean enable) {}
    }

    /** The stand-in sends no device id anyway. */
    public void prohibitUseUtdid() {}

    /** The stand-in checks no credentials. */
    public void setAuthSDKInfo(String info) {}

    /** The stand-in page has one theme. */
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

    public void clearPreInfo() {
        preInfo = null;
    }

    public void checkEnvAvailable(int type) {
        answer(authListener, simReady() ? "600024" : "600007", null);
    }

    public void accelerateLoginPage(int timeoutMs, TokenResultListener listener) {
        if (simReady()) preInfo = maskedNumber();
        answer(listener, simReady() ? "600000" : "600007", null);
    }

    public void getLoginToken(Context context, int timeoutMs) {
        if (!simReady()) {
            answer(authListener, "600007", null);
            return;
        }
        context.startActivity(new Intent(context, LoginAuthActivity.class));
    }

    /** Ends the loading state that a login tap starts. */
    public void hideLoginLoading() {
        if (page != null) page.loginButton.setEnabled(true);
    }

    public void quitLoginPage() {
        if (page != null) page.finish();
    }

    String maskedNumber() {
        if (preInfo != null) return preInfo;
        String number = telephony().getLine1Number();
        return number != null && number.length() >= 7 ? number.substring(0, 3) + "****" + number.substring(number.length() - 4) : "***********";
    }

    /** 600000 and 600001 (and 600024) are successes, every other code a failure. */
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

    void click(String code, Context page, String info) {
        if (clickListener != null) clickListener.onClick(code, page, info);
    }

    private boolean simReady() {
        return telephony().getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
