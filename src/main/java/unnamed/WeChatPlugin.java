/*
 * Connects a Flutter method channel and a launch event channel to one WeChatBridge shared by every
 * plugin instance in the process. The bridge records which instance owns the WeChat API
 * registration (owner plus its connection string) and which one listens for launch events
 * (listener, connection and sink). Each instance checks those fields before acting and clears them
 * only when it is the holder. Activity lifecycle and window focus changes are turned into
 * manager.setFocus calls, and losing the activity or engine cancels an authorization this instance
 * owns. Method calls are validated, then gated by ownership, foreground state and the installed
 * WeChat API level before a share or auth request is sent; auth results arrive later through the
 * bridge.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class WeChatPlugin
    implements
        FlutterPlugin,
        ActivityAware,
        MethodCallHandler,
        StreamHandler,
        Application.ActivityLifecycleCallbacks,
        ViewTreeObserver.OnWindowFocusChangeListener {
    /**
     * Null between release and the next activity attach, which makes onMethodCall treat the app as
     * not in the foreground.
     */
    public ActivityBinding activity;
    public Application application;
    public MethodChannel channel;
    public EventChannel eventChannel;
    /**
     * The decor view and its observer are both kept so release can remove the focus listener even
     * if the view hands out a different observer later.
     */
    public View decorView;
    public ViewTreeObserver viewTreeObserver;
    /**
     * Set true by a pause and by release, and false on resume or attach; while true, every focus
     * report becomes false.
     */
    public boolean paused;
    public WeChatBridge manager;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The bridge is created once from the application context and reused by every later
        // engine.
        Context context = binding.applicationContext;
        WeChatBridge shared = WeChatBridge.instance;
        if (shared == null) {
            shared = new WeChatBridge(context);
            WeChatBridge.instance = shared;
        }
        manager = shared;
        // The application context is cast to Application, and the lifecycle callbacks then receive
        // events for every activity in the process, which is why each callback filters on the
        // bound activity.
        application = (Application) context;
        application.registerActivityLifecycleCallbacks(this);
        channel = new MethodChannel(binding.binaryMessenger, "life_side/wechat");
        eventChannel = new EventChannel(binding.binaryMessenger, "life_side/wechat/launches");
        channel.setMethodCallHandler(this);
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Release runs first, removing the focus listener and cancelling any auth this instance
        // owns, before the engine-level teardown.
        release();
        application.unregisterActivityLifecycleCallbacks(this);
        channel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        WeChatBridge bridge = manager;
        // Listener fields are cleared only when this instance holds them, so another engine's open
        // stream survives.
        if (bridge.listener == this) {
            bridge.listener = null;
            bridge.listenerConnection = null;
            bridge.eventSink = null;
        }
        // As owner, any pending auth is completed as cancelled before the API is detached and
        // ownership is dropped.
        if (bridge.owner == this) {
            AuthSession pending = bridge.pendingAuth;
            if (pending != null) {
                bridge.completeAuth(pending, "cancelled", Collections.EMPTY_MAP);
            }
            IWXAPI api = bridge.api;
            if (api != null) {
                api.detach();
            }
            bridge.api = null;
            bridge.owner = null;
            bridge.ownerConnection = null;
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // On a configuration change, release removes the old focus listener and the reattach lands
        // here to add it to the new window.
        activity = ((FlutterEngineActivityPluginBinding) binding).activity;
        paused = false;
        decorView = activity.getWindow().getDecorView();
        viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnWindowFocusChangeListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        release();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        release();
    }

    @Override
    public void onActivityCreated(Activity launched, Bundle savedInstance) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        // The callbacks cover the whole application, so events for other activities are ignored.
        if (resumed != activity) {
            return;
        }
        paused = false;
        // Clearing paused first lets the current window focus be reported as it is rather than
        // forced to false.
        onWindowFocusChanged(resumed.hasWindowFocus());
    }

    @Override
    public void onActivityPaused(Activity paused) {
        if (paused != activity) {
            return;
        }
        // The parameter shadows the field, so the field must be reached through this.
        this.paused = true;
        // A pause reports lost focus at once, without waiting for a window focus change.
        manager.setFocus(this, false);
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity unused, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            release();
        }
    }

    @Override
    public void onListen(Object arguments, EventSink sink) {
        // A stream opens only with a Map holding the Integer version 1 and a valid connection
        // string; anything else gets invalidArgument and registers nothing.
        if (!(arguments instanceof Map)) {
            sink.error("invalidArgument", null, null);
            return;
        }
        Map<?, ?> params = (Map<?, ?>) arguments;
        if (!Integer.valueOf(1).equals(params.get("version"))
            || !Validator.isValidString(params.get("connection"))) {
            sink.error("invalidArgument", null, null);
            return;
        }
        WeChatBridge bridge = manager;
        String connection = (String) params.get("connection");
        WeChatPlugin current = bridge.listener;
        // Only one plugin instance may listen for launches at a time.
        if (current != null && current != this) {
            sink.error("busy", null, null);
            return;
        }
        // The same instance listening again replaces its own connection and sink.
        bridge.listener = this;
        bridge.listenerConnection = connection;
        bridge.eventSink = sink;
        // Dispatch runs only after the new sink is stored, so it can already reach it.
        bridge.dispatchEvents();
    }

    @Override
    public void onCancel(Object argument) {
        WeChatBridge bridge = manager;
        if (bridge.listener == this) {
            bridge.listener = null;
            bridge.listenerConnection = null;
            bridge.eventSink = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        // Focus is reported true only if an activity is bound, not paused, not finishing or
        // destroyed, and its window has focus; for example, a focused but finishing activity
        // reports false.
        manager.setFocus(
            this,
            activity != null
                && !paused
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && focus
        );
    }

    public void release() {
        // The listener is removed from the stored observer if it is still alive, and also from the
        // decor view's current observer when that is a different live one.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnWindowFocusChangeListener(this);
        }
        if (decorView != null) {
            ViewTreeObserver observer = decorView.getViewTreeObserver();
            if (observer != viewTreeObserver && observer.isAlive()) {
                observer.removeOnWindowFocusChangeListener(this);
            }
        }
        viewTreeObserver = null;
        decorView = null;
        activity = null;
        paused = true;
        WeChatBridge bridge = manager;
        // A request started by this instance can no longer complete.
        if (bridge.owner == this) {
            AuthSession pending = bridge.pendingAuth;
            if (pending != null) {
                bridge.completeAuth(pending, "cancelled", Collections.EMPTY_MAP);
            }
        }
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Computed before validation; unlike the focus report, it ignores paused and checks only
        // finishing and window focus.
        boolean foreground =
            activity != null
                && !activity.isFinishing()
                && activity.hasWindowFocus();
        WeChatBridge bridge = manager;
        Context context = bridge.context;
        // Intents that reached the bridge before initialization; they are drained after a
        // successful initialize and cleared by deactivate.
        ArrayDeque<QueuedIntent> queue = bridge.queuedIntents;
        Object arguments = call.arguments;
        Map<?, ?> params;
        if (arguments instanceof Map) {
            params = (Map<?, ?>) arguments;
        } else {
            // Arguments that are not a Map become an empty map, which then fails validation below
            // and gets invalidArgument.
            params = Collections.EMPTY_MAP;
        }
        // Every method needs the Integer version 1, valid connection and request strings, and a
        // data Map.
        if (!Integer.valueOf(1).equals(params.get("version"))
            || !Validator.isValidString(params.get("connection"))
            || !Validator.isValidString(params.get("request"))
            || !(params.get("data") instanceof Map)) {
            WeChatBridge.reply(result, params, "invalidArgument", Collections.EMPTY_MAP);
            return;
        }
        Map<?, ?> data = (Map<?, ?>) params.get("data");
        String method = call.method;
        try {
            if (method.equals("initialize")) {
                // Consent must be exactly Boolean.TRUE; a missing value or the string "true" gets
                // privacyRequired.
                if (!Boolean.TRUE.equals(data.get("privacyConsentGranted"))) {
                    WeChatBridge.reply(result, params, "privacyRequired", Collections.EMPTY_MAP);
                    return;
                }
                WeChatPlugin owner = bridge.owner;
                if (owner != null && owner != this) {
                    WeChatBridge.reply(result, params, "busy", Collections.EMPTY_MAP);
                    return;
                }
                // A pending auth blocks re-initializing from the same connection; from a different
                // connection the owner's pending auth is cancelled below and initialization goes
                // on.
                if (bridge.pendingAuth != null && params.get("connection").equals(bridge.ownerConnection)) {
                    WeChatBridge.reply(result, params, "busy", Collections.EMPTY_MAP);
                    return;
                }
                AuthSession pending = bridge.pendingAuth;
                if (pending != null) {
                    bridge.completeAuth(pending, "cancelled", Collections.EMPTY_MAP);
                }
                // The API is created and registered only once; later initialize calls reuse the
                // existing registration.
                if (bridge.api == null) {
                    BaseBundle metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    String appId;
                    if (metaData == null) {
                        appId = null;
                    } else {
                        appId = metaData.getString("life_side.wechat.APP_ID");
                    }
                    // The app id must be "wx" followed by exactly 16 letters or digits, 18
                    // characters in all; missing meta-data or a missing key gives notConfigured.
                    if (appId == null || !appId.matches("wx[0-9a-zA-Z]{16}")) {
                        WeChatBridge.reply(result, params, "notConfigured", Collections.EMPTY_MAP);
                        return;
                    }
                    bridge.api = WXAPIFactory.createWXAPI(context, appId, true);
                    // A failed registration detaches and nulls the API so the next initialize
                    // starts over.
                    if (!bridge.api.registerApp(appId)) {
                        bridge.api.detach();
                        bridge.api = null;
                        WeChatBridge.reply(result, params, "sendFailed", Collections.EMPTY_MAP);
                        return;
                    }
                }
                // Ownership is recorded only once the API is ready, and ok is replied before
                // queued intents are handled.
                bridge.owner = this;
                bridge.ownerConnection = (String) params.get("connection");
                bridge.active = true;
                WeChatBridge.reply(result, params, "ok", Collections.EMPTY_MAP);
                // Handle the intents that arrived before initialization.
                WeChatBridge.discardExpired(queue);
                while (!queue.isEmpty()) {
                    bridge.handleIntent(queue.removeFirst().intent);
                }
                bridge.dispatchEvents();
                return;
            }
            // Deactivate is refused only when another instance owns the bridge; with no owner it
            // still clears everything and replies ok.
            if (method.equals("deactivate")) {
                WeChatPlugin owner = bridge.owner;
                if (owner != null && owner != this) {
                    WeChatBridge.reply(result, params, "busy", Collections.EMPTY_MAP);
                    return;
                }
                AuthSession pending = bridge.pendingAuth;
                if (pending != null) {
                    bridge.completeAuth(pending, "cancelled", Collections.EMPTY_MAP);
                }
                IWXAPI api = bridge.api;
                if (api != null) {
                    api.detach();
                }
                bridge.api = null;
                bridge.owner = null;
                bridge.ownerConnection = null;
                queue.clear();
                bridge.pendingEvents.clear();
                bridge.active = false;
                WeChatBridge.reply(result, params, "ok", Collections.EMPTY_MAP);
                return;
            }
            // Every remaining method needs a live API, this instance as owner, and the same
            // connection that initialized it.
            if (bridge.api == null || bridge.owner != this || !params.get("connection").equals(bridge.ownerConnection)) {
                WeChatBridge.reply(result, params, "notInitialized", Collections.EMPTY_MAP);
                return;
            }
            if (method.equals("capabilities")) {
                HashMap<String, Object> capabilities = new HashMap<>();
                capabilities.put("installed", bridge.api.isWXAppInstalled());
                // Capabilities reply ok even when WeChat is missing; the two flags carry the
                // answer.
                capabilities.put("apiSupported", bridge.api.getWXAppSupportAPI() >= Build.MIN_SDK_INT);
                WeChatBridge.reply(result, params, "ok", capabilities);
                return;
            }
            // Method names outside these three get unsupported, after the ownership check has
            // already passed.
            if (!Arrays.asList("authorize", "shareWebpage", "shareImage").contains(method)) {
                WeChatBridge.reply(result, params, "unsupported", Collections.EMPTY_MAP);
                return;
            }
            // Any pending auth, from any connection, blocks shares as well as a new authorize.
            if (bridge.pendingAuth != null) {
                WeChatBridge.reply(result, params, "busy", Collections.EMPTY_MAP);
                return;
            }
            if (!foreground) {
                WeChatBridge.reply(result, params, "unavailable", Collections.EMPTY_MAP);
                return;
            }
            if (!bridge.api.isWXAppInstalled()) {
                WeChatBridge.reply(result, params, "notInstalled", Collections.EMPTY_MAP);
                return;
            }
            // Minimum WeChat API level for these requests.
            if (bridge.api.getWXAppSupportAPI() < Build.MIN_SDK_INT) {
                WeChatBridge.reply(result, params, "unsupported", Collections.EMPTY_MAP);
                return;
            }
            if (!method.equals("authorize")) {
                // A null request means the data map could not be turned into a share, answered
                // with invalidArgument.
                SendMessageToWX.Req req = WeChatBridge.buildShareRequest(method, data);
                if (req == null) {
                    WeChatBridge.reply(result, params, "invalidArgument", Collections.EMPTY_MAP);
                    return;
                }
                // The timeline scene needs a newer API level.
                if (req.scene == SendMessageToWX.Req.WXSceneTimeline && bridge.api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
                    WeChatBridge.reply(result, params, "unsupported", Collections.EMPTY_MAP);
                    return;
                }
                // The request id travels as the transaction, and the reply reports only whether
                // sendReq accepted it.
                req.transaction = (String) params.get("request");
                String status = bridge.api.sendReq(req) ? "ok" : "sendFailed";
                WeChatBridge.reply(result, params, status, Collections.EMPTY_MAP);
                return;
            }
            // The state must pass the bounded-string check with a limit of 512.
            if (!Validator.isBoundedString(512, data.get("state"), true)) {
                WeChatBridge.reply(result, params, "invalidArgument", Collections.EMPTY_MAP);
                return;
            }
            String state = (String) data.get("state");
            // No reply is sent here; the session keeps the Result and arguments, and completeAuth
            // answers later.
            AuthSession session = new AuthSession(result, params, state);
            bridge.pendingAuth = session;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = session.state;
            req.transaction = (String) params.get("request");
            // Replace any earlier focus check with this request's callback.
            FocusWaiter waiter = bridge.focusWaiter;
            AuthCallback onFocus = new AuthCallback(bridge, session, 0);
            waiter.generation += 1L;
            // A focus check already scheduled on the host handler is removed before the new
            // callback is installed.
            FocusCheck check = waiter.pendingCheck;
            if (check != null) {
                waiter.host.value.handler.removeCallbacks(check);
            }
            waiter.pendingCheck = null;
            waiter.triggered = false;
            waiter.callback = onFocus;
            // Give up on the request after two minutes.
            bridge.handler.postDelayed(new AuthCallback(bridge, session, 1), 120000L);
            // The timeout is posted before sending, and a refused send completes the session with
            // sendFailed right away.
            if (!bridge.api.sendReq(req)) {
                bridge.completeAuth(session, "sendFailed", Collections.EMPTY_MAP);
                return;
            }
        } catch (Exception e) {
            // Any exception, such as a failed package lookup, becomes unavailable. A failed
            // initialize with no owner detaches whatever API exists. A pending auth built from
            // this call's exact params map is completed through the bridge, so the stored Result
            // gets the reply; otherwise the reply goes directly.
            if (method.equals("initialize") && bridge.owner == null) {
                IWXAPI api = bridge.api;
                if (api != null) {
                    api.detach();
                    bridge.api = null;
                }
            }
            AuthSession pending = bridge.pendingAuth;
            if (pending != null && pending.arguments == params) {
                bridge.completeAuth(pending, "unavailable", Collections.EMPTY_MAP);
            } else {
                WeChatBridge.reply(result, params, "unavailable", Collections.EMPTY_MAP);
            }
        }
    }
}
