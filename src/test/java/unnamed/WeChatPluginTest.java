package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.pelnotra.littlecomma.douhao.MainActivity;
import com.pelnotra.littlecomma.douhao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeChatPluginTest {
    private ActivityController<MainActivity> controller;
    private px0 messenger;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        WeChatBridge.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        messenger = controller.get().engine.c.e;
    }

    @Test
    public void initializeNeedsConsentAppIdAndWeChatThenAnswersCapabilities() throws Exception {
        assertEquals(answer("r1", "privacyRequired"), send("initialize", "privacyConsentGranted", "true"));
        assertEquals(answer("r1", "sendFailed"), send("initialize", "privacyConsentGranted", true));
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("life_side.wechat.APP_ID", "wx123");
        assertEquals(answer("r1", "notConfigured"), send("initialize", "privacyConsentGranted", true));
        metaData.putString("life_side.wechat.APP_ID", "wx0000000000000000");
        installWeChat(553713665);
        assertEquals(answer("r1", "ok"), send("initialize", "privacyConsentGranted", true));
        Map<String, Object> capabilities = answer("r1", "ok");
        capabilities.put("installed", true);
        capabilities.put("apiSupported", true);
        assertEquals(capabilities, send("capabilities"));
    }

    @Test
    public void authorizeAnswersWithWeChatsCodeAndRefusesASecondRequest() throws Exception {
        MethodResult auth = authorize();
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(answer("r1", "busy"), send("authorize", "state", "s2"));
        assertEquals(answer("r1", "busy"), send("shareWebpage", "url", "https://example.com", "scene", "session"));
        controller.pause();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "the-code";
        resp.state = "s1";
        fromWeChat(resp);
        controller.resume();
        Map<String, Object> expected = answer("r2", "ok");
        expected.put("code", "the-code");
        assertEquals(expected, auth.value);
    }

    @Test
    public void authorizeEndsWhenFocusComesBackWithoutAnswerOrAfterTwoMinutes() throws Exception {
        MethodResult auth = authorize();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(answer("r2", "cancelled"), auth.value);
        auth = authorize();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(answer("r2", "timeout"), auth.value);
    }

    @Test
    public void sharesAreHandedToWeChatWithCheckedDataAndScene() throws Exception {
        initialize(553713665);
        assertEquals(answer("r1", "ok"), send("shareWebpage", "url", "https://example.com", "title", "Title", "scene", "session"));
        assertEquals(answer("r1", "ok"), send("shareImage", "image", new byte[]{1, 2, 3}, "scene", "favorite"));
        assertEquals(answer("r1", "invalidArgument"), send("shareWebpage", "url", "", "scene", "session"));
        assertEquals(answer("r1", "invalidArgument"), send("shareImage", "image", "not bytes", "scene", "session"));
        assertEquals(answer("r1", "unsupported"), send("shareWebpage", "url", "https://example.com", "scene", "timeline"));
    }

    @Test
    public void deactivateCancelsTheAuthorizationAndReleasesTheApi() throws Exception {
        MethodResult auth = authorize();
        assertEquals(answer("r1", "ok"), send("deactivate"));
        assertEquals(answer("r2", "cancelled"), auth.value);
        assertEquals(null, WeChatBridge.instance.api);
        assertEquals(answer("r1", "notInitialized"), send("capabilities"));
        fromWeChat(new LaunchFromWX.Req());
        assertEquals(1, WeChatBridge.instance.queuedIntents.size());
        send("deactivate");
        assertEquals(0, WeChatBridge.instance.queuedIntents.size());
    }

    @Test
    public void launchesReachTheListenerIncludingThoseQueuedBeforeInitialize() throws Exception {
        installWeChat(553713665);
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage();
        show.message.messageExt = "page=1";
        fromWeChat(show);
        EventSinkImplementation sink = messenger.listen("life_side/wechat/launches", call("l1"));
        assertEquals(0, sink.events.size());
        send("initialize", "privacyConsentGranted", true);
        Map<String, Object> event = new HashMap<>();
        event.put("type", "showMessage");
        event.put("messageAction", null);
        event.put("messageExt", "page=1");
        event.put("connection", "c1");
        assertEquals(List.of(event), sink.events);
        px0 other = Robolectric.buildActivity(MainActivity.class).setup().get().engine.c.e;
        assertEquals("busy", other.listen("life_side/wechat/launches", call("l2")).errorCode);
    }

    @Test
    public void badArgumentsAndAnotherEnginesInstanceAreRefused() throws Exception {
        Map<String, Object> arguments = call("r1");
        arguments.put("version", 2);
        assertEquals(answer("r1", "invalidArgument"), messenger.send("life_side/wechat", "initialize", arguments).value);
        assertEquals(answer(null, "invalidArgument"), messenger.send("life_side/wechat", "initialize", "text").value);
        assertEquals("invalidArgument", messenger.listen("life_side/wechat/launches", "text").errorCode);
        initialize(553713665);
        assertEquals(answer("r1", "invalidArgument"), send("authorize", "state", "s".repeat(513)));
        px0 other = Robolectric.buildActivity(MainActivity.class).setup().get().engine.c.e;
        assertEquals(answer("r1", "busy"), other.send("life_side/wechat", "initialize", call("r1", "privacyConsentGranted", true)).value);
        assertEquals(answer("r1", "notInitialized"), other.send("life_side/wechat", "capabilities", call("r1")).value);
    }

    private void initialize(int apiLevel) throws Exception {
        installWeChat(apiLevel);
        controller.windowFocusChanged(true);
        assertEquals(answer("r1", "ok"), send("initialize", "privacyConsentGranted", true));
    }

    /** Starts authorize "r2" with state "s1"; its answer comes later. */
    private MethodResult authorize() throws Exception {
        initialize(553779201);
        MethodResult auth = messenger.send("life_side/wechat", "authorize", call("r2", "state", "s1"));
        assertEquals("pending", auth.toString());
        return auth;
    }

    private static Map<String, Object> answer(String request, String status) {
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("request", request);
        answer.put("status", status);
        return answer;
    }

    private static Map<String, Object> call(String request, Object... data) {
        HashMap<String, Object> values = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            values.put((String) data[i], data[i + 1]);
        }
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("version", 1);
        arguments.put("connection", "c1");
        arguments.put("request", request);
        arguments.put("data", values);
        return arguments;
    }

    private Object send(String method, Object... data) throws Exception {
        Object value = messenger.send("life_side/wechat", method, call("r1", data)).value;
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }

    /** WeChat as the host: the package with the SDK's expected signature and an API level. */
    private void installWeChat(int apiLevel) throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", apiLevel);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** WeChat sends an answer or request to the app's entry activity, which the system starts. */
    private void fromWeChat(Object message) throws Exception {
        Bundle bundle = new Bundle();
        message.getClass().getMethod("toBundle", Bundle.class).invoke(message, bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "wechat";
        args.bundle = bundle;
        MMessageActV2.send(app.createPackageContext("com.tencent.mm", 0), args);
        Intent started = shadowOf(app).getNextStartedActivity();
        started.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
