/*
 * Entry point for the intents WeChat sends back to the app. A bridge created here is stored in
 * WeChatBridge.instance, so a later engine finds it. A queued entry keeps elapsedRealtime as its
 * arrival time; that clock never goes backwards and keeps counting through deep sleep.
 */
package com.pelnotra.littlecomma.douhao.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import unnamed.QueuedIntent;
import unnamed.WeChatBridge;

/**
 * WeChat starts this activity with its answers and requests. It hands the intent to the bridge,
 * or queues it until initialize when the bridge is not active, and finishes.
 */
public final class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat may start the process here, before any engine made the bridge.
        WeChatBridge bridge = WeChatBridge.instance;
        if (bridge == null) {
            bridge = new WeChatBridge(this);
            WeChatBridge.instance = bridge;
        }
        // Only a bridge that is active and already holds an api takes the intent at once; every
        // other state queues it.
        if (bridge.active && bridge.api != null) {
            bridge.handleIntent(getIntent());
        } else {
            bridge.queuedIntents.add(new QueuedIntent(getIntent(), SystemClock.elapsedRealtime()));
        }
        finish();
    }
}
