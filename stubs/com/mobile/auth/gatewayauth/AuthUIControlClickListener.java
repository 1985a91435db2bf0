package com.mobile.auth.gatewayauth;

import android.content.Context;

/** Stand-in for the login SDK's listener for taps on its login page (info: JSON). */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String info);
}
