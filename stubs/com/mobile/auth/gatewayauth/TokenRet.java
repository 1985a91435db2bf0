package com.mobile.auth.gatewayauth;

import org.json.JSONObject;

/** Stand-in for the login SDK's answer: its result code and, on login, the token. */
public final class TokenRet {
    public String code, token;

    /** Null for text that is not a JSON object. */
    public static TokenRet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = object.optString("code", null);
            ret.token = object.optString("token", null);
            return ret;
        } catch (Exception e) {
            return null;
        }
    }
}
