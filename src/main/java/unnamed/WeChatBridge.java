/*
 * Intents go to the SDK through handleIntent, and the SDK calls back onResp or onReq. onResp
 * completes the single pendingAuth when the state strings match. onReq turns launches into events
 * that wait in pendingEvents until an eventSink exists. While a login waits, the focus waiter
 * follows the owner's window focus.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide WeChat state shared by every engine's WeChatPlugin. It receives WeChat's answers
 * and requests from the SDK.
 */
public final class WeChatBridge implements IWXAPIEventHandler {
    /**
     * Static, so it outlives any one engine.
     */
    public static WeChatBridge instance;

    public final Context context;
    public IWXAPI api;
    /**
     * setFocus ignores every plugin but the owner.
     */
    public WeChatPlugin owner;
    public String ownerConnection;
    public WeChatPlugin listener;
    /**
     * Stamped onto every event at delivery.
     */
    public String listenerConnection;
    /**
     * Null until a listener subscribes; events wait in pendingEvents meanwhile.
     */
    public EventSink eventSink;
    /**
     * At most one login is in flight; only the session stored here can be answered.
     */
    public AuthSession pendingAuth;
    public boolean active;
    /**
     * Intents that came while not active, oldest first; discardExpired trims them by age.
     */
    public final ArrayDeque<QueuedIntent> queuedIntents = new ArrayDeque<>();
    public final ArrayList<Map<String, Object>> pendingEvents = new ArrayList<>();
    public final FocusWaiter focusWaiter = new FocusWaiter(this);
    public final Handler handler = new Handler(Looper.getMainLooper());

    public WeChatBridge(Context context) {
        // Keeps the application context, so the bridge holds no activity.
        this.context = context.getApplicationContext();
    }

    /** Answers a call with {request, status} and the entries of data. */
    public static void reply(Result result, Map<?, ?> params, String status, Map<?, ?> data) {
        // data is copied first, so request and status override any keys of the same name in data.
        HashMap<Object, Object> answer = new HashMap<>(data);
        // Echoes the caller's request value, which may be null, so the Dart side can match the
        // answer to its call.
        answer.put("request", params.get("request"));
        answer.put("status", status);
        result.success(answer);
    }

    /** Answers the pending authorization once; a session already answered is ignored. */
    public void completeAuth(AuthSession session, String status, Map<?, ?> data) {
        // An identity check: a replaced or already answered session fails it, so a Result is never
        // answered twice.
        if (pendingAuth != session) {
            return;
        }
        // Cleared before replying, so any later call with the same session returns early.
        pendingAuth = null;
        // A FocusCheck still posted finds itself replaced and does nothing.
        focusWaiter.pendingCheck = null;
        // With callback null, setFocus returns at once, so focus changes no longer arm anything.
        focusWaiter.callback = null;
        reply(session.result, session.arguments, status, data);
    }

    /** An intent from WeChat: the SDK checks it and calls onReq or onResp. */
    public void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        AuthSession session = pendingAuth;
        // Only the login answer is waited for; a share was answered when it was handed over.
        if (!(resp instanceof SendAuth.Resp) || session == null || !session.state.equals(((SendAuth.Resp) resp).state)) {
            return;
        }
        // ERR_OK gives "ok" with the code, ERR_USER_CANCEL gives "cancelled", and any other error
        // gives "failed" with no data.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            completeAuth(session, "ok", Collections.singletonMap("code", ((SendAuth.Resp) resp).code));
        } else {
            completeAuth(session, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancelled" : "failed", Collections.EMPTY_MAP);
        }
    }

    /** WeChat opened the app with a message or a launch: a launch event for the listener. */
    @Override
    public void onReq(BaseReq req) {
        HashMap<String, Object> event = new HashMap<>();
        if (req instanceof ShowMessageFromWX.Req) {
            WXMediaMessage message = ((ShowMessageFromWX.Req) req).message;
            event.put("type", "showMessage");
            // The message may be absent; the event then carries only its type.
            if (message != null) {
                event.put("messageAction", message.messageAction);
                event.put("messageExt", message.messageExt);
            }
        } else if (req instanceof LaunchFromWX.Req) {
            event.put("type", "launch");
            event.put("messageAction", ((LaunchFromWX.Req) req).messageAction);
            event.put("messageExt", ((LaunchFromWX.Req) req).messageExt);
        } else {
            // Other request types produce no event.
            return;
        }
        pendingEvents.add(event);
        // Delivered at once when a sink exists, otherwise kept for the next dispatch.
        dispatchEvents();
    }

    /** Delivers the queued launch events, oldest first, with the listener's connection. */
    public void dispatchEvents() {
        if (eventSink == null) {
            return;
        }
        for (Map<String, Object> event : pendingEvents) {
            // The connection is added at delivery rather than when queued, so queued events carry
            // the listener current at delivery time.
            event.put("connection", listenerConnection);
            eventSink.success(event);
        }
        pendingEvents.clear();
    }

    /**
     * Follows the owner's window focus for the focus waiter: a loss arms it, and focus back after
     * a loss schedules a FocusCheck.
     */
    public void setFocus(WeChatPlugin plugin, boolean focused) {
        FocusWaiter waiter = focusWaiter;
        // Only the owner counts, and only while a login waits with a callback set.
        if (plugin != owner || waiter.callback == null) {
            return;
        }
        if (!focused) {
            // A loss arms the waiter and drops any scheduled check. Example: regain focus and lose
            // it again within the second, and the posted check finds itself replaced.
            waiter.triggered = true;
            waiter.pendingCheck = null;
        } else if (waiter.triggered && waiter.pendingCheck == null) {
            waiter.pendingCheck = new FocusCheck(waiter, waiter.generation);
            handler.postDelayed(waiter.pendingCheck, 1000L);
        }
    }

    /** Drops the intents queued more than a minute ago. */
    public static void discardExpired(ArrayDeque<QueuedIntent> queue) {
        long now = SystemClock.elapsedRealtime();
        // Example: at now 200000 an entry from 130000 (70 s old) is dropped and one from 150000
        // (50 s) is kept; exactly 60 s stays, since the test is strictly greater.
        queue.removeIf(queued -> now - queued.time > 60000L);
    }

    /**
     * shareWebpage: url, optional title and description; shareImage: image bytes. Both take a
     * scene ("session", "timeline" or "favorite"). Null for bad data.
     */
    public static SendMessageToWX.Req buildShareRequest(String method, Map<?, ?> data) {
        WXMediaMessage message = new WXMediaMessage();
        // Any other method is handled as an image share.
        if (method.equals("shareWebpage")) {
            // Limits count characters: the url is required, non-blank and at most 10240; the title
            // (512) and description (1024) may be null.
            if (!Validator.isBoundedString(10240, data.get("url"), true)
                || !Validator.isBoundedString(512, data.get("title"), false)
                || !Validator.isBoundedString(1024, data.get("description"), false)) {
                return null;
            }
            message.mediaObject = new WXWebpageObject((String) data.get("url"));
            message.title = (String) data.get("title");
            message.description = (String) data.get("description");
        } else {
            // A missing image, or an image that is not a byte array, counts as bad data.
            if (!(data.get("image") instanceof byte[])) {
                return null;
            }
            message.mediaObject = new WXImageObject((byte[]) data.get("image"));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // indexOf maps "session" to 0, "timeline" to 1 and "favorite" to 2, and anything else,
        // null included, to -1.
        req.scene = Arrays.asList("session", "timeline", "favorite").indexOf(data.get("scene"));
        // The SDK's own checks (sizes, empty image) count as bad data too.
        return req.scene >= 0 && req.checkArgs() ? req : null;
    }
}
