package com.mobile.auth.gatewayauth;

/** Stand-in for the login SDK's result listener: each answer is a JSON TokenRet. */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
