/*
 * Bridges Flutter method and event channels to the gateway auth SDK, running at most one operation
 * at a time, keyed by its operationId. onMethodCall checks arguments and starts an SDK call, and
 * SDK codes arrive at handleSdkResult. For authorize, the exit path is finishWithStatus, then
 * closeLoginPage, then finishSession, which answers the Flutter result and clears the
 * per-operation fields. For other methods finishWithStatus goes straight to finishSession.
 * Activity lifecycle callbacks track the SDK's own activities, so the session can end only after
 * they are destroyed. The static sdkClosed flag, once set, turns each later call into
 * restartRequired.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class NumberAuthPlugin implements FlutterPlugin, ActivityAware, MethodCallHandler, StreamHandler, Application.ActivityLifecycleCallbacks {
  /**
   * Only these calls take the single operation slot; anything else that passes the earlier checks
   * gets notImplemented.
   */
  private static final List<String> METHODS = Arrays.asList("configure", "checkAvailability", "prefetch", "authorize");
  /**
   * When allowSkip is set, finishing with any of these statuses sets sdkClosed, and that includes
   * cancelled.
   */
  private static final List<String> SWITCH_RESULTS = Arrays.asList("cancelled", "switchToSms", "switchToApple", "switchToWechat", "skip");
  private static final String USER_CANCELED = "700000";
  private static final String USER_SWITCH_TO_SMS = "700001";
  /**
   * Each of these SDK codes ends an authorize as cancelled.
   */
  private static final List<String> USER_TERMINAL = Arrays.asList(USER_CANCELED, "700010", "700011");

  private static final int LAYOUT_COMPACT = 1;

  /**
   * Holds the instance that last ran configure; a call reaching any other instance gets "busy".
   */
  public static WeakReference activePlugin = new WeakReference<NumberAuthPlugin>(null);
  /**
   * Static, so every instance sees it; nothing shown here clears it, so once it is set each new
   * operation answers restartRequired.
   */
  public static boolean sdkClosed;

  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final StageTimer stageTimer = new StageTimer(mainHandler);
  public final CloseTimer closeTimer = new CloseTimer(mainHandler);
  /**
   * SDK login and web-view activities created while this instance is active; the session is held
   * open until they are destroyed.
   */
  public final HashSet<Activity> authActivities = new HashSet<Activity>();
  /**
   * Started activities; when this set empties, cached preparation is dropped.
   */
  public final HashSet<Activity> startedActivities = new HashSet<Activity>();
  public final PreInfoCache preInfoCache = new PreInfoCache(new SimKeySupplier(this), new UnusedNumberStatus(0));
  /**
   * Dismiss calls waiting to be answered after the pending operation's own result.
   */
  public final ArrayList<Result> pendingDismiss = new ArrayList<Result>();
  public MethodChannel methodChannel;
  public EventChannel progressChannel;
  public EventSink eventSink;
  public Application application;
  public ActivityBinding activity;
  public PhoneNumberAuthHelper authHelper;
  public PreparationContext preparation;
  public AuthView authView;
  public String operationId, methodName, privacyUrl, termsUrl;
  public Result pendingResult;
  public HashMap resultMap;
  /**
   * resultSent marks that a result map has been built; resultReported marks that closeLoginPage
   * has run, so each can happen only once per operation.
   */
  public boolean sdkReady, branded, dismissRequested, pageShown, allowSkip, resultSent, waitForPresentation, resultReported;

  /**
   * Treats a missing value, input over 64 KiB, or JSON that fails to parse as checked; only an
   * explicit false returns false, e.g. {"isChecked":false}.
   */
  public static boolean parseIsChecked(String info) {
    try {
      if (info == null || info.length() > 64 * 1024) return true;
      return !Boolean.FALSE.equals(new JSONObject(info).opt("isChecked"));
    } catch (Exception ignored) {
    }
    return true;
  }

  /**
   * sdkCode is copied only when it is exactly six digits, so "600000" is kept while "60000" or
   * null is left out.
   */
  public static HashMap<String, Object> buildResultMap(String id, String status, String token, String code) {
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("operationId", id);
    map.put("status", status);
    if (token != null) map.put("token", token);
    if (code != null && code.matches("[0-9]{6}")) map.put("sdkCode", code);
    return map;
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    application = (Application) binding.applicationContext;
    application.registerActivityLifecycleCallbacks(this);
    methodChannel = new MethodChannel(binding.binaryMessenger, "lifeside/number_auth");
    methodChannel.setMethodCallHandler(this);
    progressChannel = new EventChannel(binding.binaryMessenger, "lifeside/number_auth/progress");
    progressChannel.setStreamHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Teardown runs before the handler is removed, so a pending Flutter result is still answered
    // as cancelled.
    teardown();
    // Marks the SDK closed only if this instance owns it, since the flag is shared by every
    // instance.
    if (activePlugin.get() == this) sdkClosed = true;
    methodChannel.setMethodCallHandler(null);
    progressChannel.setStreamHandler(null);
    eventSink = null;
    application.unregisterActivityLifecycleCallbacks(this);
    if (preparation != null) preparation.release();
    startedActivities.clear();
    activity = null;
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding handle) {
    // The bound activity is counted as started, as it may already be past onActivityStarted.
    activity = ((FlutterEngineActivityPluginBinding) handle).activity;
    startedActivities.add(activity);
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding handle) {
    activity = ((FlutterEngineActivityPluginBinding) handle).activity;
    startedActivities.add(activity);
  }

  @Override
  public void onDetachedFromActivity() {
    // Leaving the activity cancels any running operation, because the login page needs that
    // activity.
    teardown();
    activity = null;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    teardown();
    activity = null;
  }

  @Override
  public void onListen(Object args, EventSink events) {
    eventSink = events;
  }

  @Override
  public void onCancel(Object args) {
    eventSink = null;
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    // presentationReady and dismiss are handled before the operationId check, so they work while
    // an operation is pending.
    if (call.method.equals("presentationReady")) {
      closeTimer.complete(arg(call, "operationId"));
      result.success(null);
      return;
    }
    if (call.method.equals("dismiss")) {
      if (pendingResult == null) {
        result.success(null);
        return;
      }
      // The dismiss result waits in pendingDismiss and is answered only after finishSession has
      // sent the operation's result.
      dismissRequested = true;
      pendingDismiss.add(result);
      // Dismissing before the page opened marks the SDK closed, so each later call answers
      // restartRequired.
      if (!pageShown) sdkClosed = true;
      finishWithStatus(operationId, "cancelled", null, null);
      return;
    }
    final String id = arg(call, "operationId");
    // Accepts ids of 1 to 100 characters; a missing or non-string id becomes "" through arg and is
    // rejected here.
    if (id.isEmpty() || id.length() > 100) {
      result.error("invalid_arguments", null, null);
      return;
    }
    // One operation at a time: a pending call, a closed SDK or another owning instance all block
    // new calls.
    if (pendingResult != null || sdkClosed || activePlugin.get() != null && activePlugin.get() != this) {
      result.success(buildResultMap(id, sdkClosed ? "restartRequired" : "busy", null, null));
      return;
    }
    // preparationContext answers at once and never takes the operation slot; it reports ready only
    // with consent and a non-null id.
    if (call.method.equals("preparationContext")) {
      HashMap<String, Object> map = buildResultMap(id, "unavailable", null, null);
      if (Boolean.TRUE.equals(call.argument("privacyConsentGranted"))) {
        PreparationContext ctx = preparation != null ? preparation : (preparation = new PreparationContext(application, mainHandler));
        String token = ctx.obtainId();
        if (token != null) {
          map.put("status", "ready");
          map.put("preparationContextId", token);
        }
      }
      result.success(map);
      return;
    }
    if (!METHODS.contains(call.method)) {
      result.notImplemented();
      return;
    }
    // Every call except configure needs a configure that has succeeded first.
    if (!call.method.equals("configure") && !sdkReady) {
      result.success(buildResultMap(id, "unavailable", null, null));
      return;
    }
    operationId = id;
    methodName = call.method;
    pendingResult = result;
    pageShown = allowSkip = dismissRequested = false;
    waitForPresentation = Boolean.TRUE.equals(call.argument("waitForPresentation"));
    resultReported = false;
    Object raw = call.argument("timeoutMs");
    // Clamped to 1000..10000 ms, so 500 becomes 1000 and 20000 becomes 10000; a missing or
    // non-numeric value gives 5000.
    int timeoutMs = raw instanceof Number ? Math.max(1000, Math.min(10000, ((Number) raw).intValue())) : 5000;
    boolean authorize = "authorize".equals(methodName);
    // Arm the stage timeout for this operation (stage 3 while the login page is expected, else 2).
    AuthAction timeoutAction = new AuthAction(this, id, 3);
    stageTimer.cancel();
    stageTimer.onTimeout = timeoutAction;
    // The stage timeout is a fixed 15 s, apart from the timeoutMs passed to the SDK.
    stageTimer.stage = authorize ? 3 : 2;
    Handler timerHandler = stageTimer.handler;
    StageTimeout previousTimeout = stageTimer.timeout;
    if (previousTimeout != null) timerHandler.removeCallbacks(previousTimeout);
    StageTimeout stageTimeout = new StageTimeout(12, stageTimer);
    stageTimer.timeout = stageTimeout;
    timerHandler.postDelayed(stageTimeout, 15000L);
    try {
      if (methodName.equals("configure")) {
        sdkReady = false;
        String authInfo = arg(call, "sdkAuthInfo");
        String softPrivacyUrl = arg(call, "privacyUrl"), softTermsUrl = arg(call, "termsUrl");
        // Consent must be granted, the auth info must be non-blank and at most 64 KiB, and both
        // URLs must pass isValidUrl, or the call answers unavailable.
        if (!Boolean.TRUE.equals(call.argument("privacyConsentGranted")) || authInfo.trim().isEmpty() || authInfo.length() > 64 * 1024 || !isValidUrl(softPrivacyUrl) || !isValidUrl(softTermsUrl)) {
          finishWithStatus(id, "unavailable", null, null);
          return;
        }
        activePlugin = new WeakReference<NumberAuthPlugin>(this);
        authHelper = PhoneNumberAuthHelper.getInstance(application, new AuthTokenListener(this, id, 1));
        authHelper.getReporter().setLoggerEnable(false);
        authHelper.prohibitUseUtdid();
        // Drops any preparation cached under the earlier SDK settings before the new auth info is
        // applied.
        preInfoCache.invalidate();
        authHelper.clearPreInfo();
        authHelper.setAuthSDKInfo(authInfo);
        privacyUrl = softPrivacyUrl;
        termsUrl = softTermsUrl;
        sdkReady = true;
        finishWithStatus(id, "ready", null, null);
        return;
      }
      if (methodName.equals("checkAvailability")) {
        authHelper.setAuthListener(new AuthTokenListener(this, id, 1));
        authHelper.checkEnvAvailable(2);
        return;
      }
      if (methodName.equals("prefetch")) {
        preInfoCache.invalidate();
        // Records the key in force when preparation began, for later checks by hasValidPreInfo and
        // canReuse.
        preInfoCache.preparedKey = preInfoCache.keySupplier.get();
        preInfoCache.prepared = true;
        authHelper.accelerateLoginPage(timeoutMs, new AuthTokenListener(this, id, 0));
        return;
      }
      // The login page needs a live, focused activity; without one, authorize fails before the SDK
      // is called.
      if (activity == null || activity.isFinishing() || activity.isDestroyed() || !activity.hasWindowFocus()) {
        finishWithStatus(id, "unavailable", null, null);
        return;
      }
      // Stale preparation is cleared, so getLoginToken does not reuse it.
      if (!preInfoCache.hasValidPreInfo()) authHelper.clearPreInfo();
      authHelper.setAuthListener(new AuthTokenListener(this, id, 1));
      authHelper.setUIClickListener(new AuthClickListener(0, this, id));
      authHelper.setAuthPageUseDayLight(false);
      authHelper.removeAuthRegisterViewConfig();
      AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
          .setNavText("逗号登录").setNavColor(0xFFFFFFFF).setNavTextColor(0xFF313131)
          .setPageBackgroundDrawable(new ColorDrawable(0xFFFFFFFF)).setNumberColor(0xFF313131).setSloganTextColor(0xFF444444)
          .setLogoHidden(true).setLogBtnText("本机号码一键登录").setLogBtnTextColor(0xFFFFFFFF).setLogBtnHeight(48)
          .setLogBtnBackgroundDrawable(createButtonStateDrawable()).setSwitchAccHidden(false)
          .setSwitchAccText("使用其他手机号登录").setSwitchAccTextColor(0xFF76A857).setCheckboxHidden(false)
          .setPrivacyState(false).setPrivacyAlertIsNeedShow(false).setAppPrivacyOne("隐私政策", privacyUrl).setAppPrivacyTwo("用户协议", termsUrl)
          .setAppPrivacyColor(0xFF444444, 0xFF76A857);
      branded = Boolean.TRUE.equals(call.argument("branded"));
      if (branded) {
        // allowSkip is assigned inside the argument list, so it is set only on branded pages and
        // stays false otherwise.
        authView = BrandedAuthPage.create(activity, builder, call.argument("artwork"), call.argument("layout"), Boolean.TRUE.equals(call.argument("showBack")), allowSkip = Boolean.TRUE.equals(call.argument("allowSkip")), new AuthAction(this, id, 4), new AuthAction(this, id, 5));
        if (authView == null) {
          finishWithStatus(id, "unavailable", null, null);
          return;
        }
      }
      // Branded pages bring their own methods view, so the SDK's switch-account link is hidden.
      if (branded) builder.setSwitchAccHidden(true);
      AuthUIConfig config = builder.create();
      if (branded) {
        Map<String, Object> layoutMap = call.argument("layout");
        // Compact only when layout.compact is a number equal to 1; a missing map or key gives the
        // regular layout.
        boolean compactLayout = layoutMap != null && layoutMap.get("compact") instanceof Number && ((Number) layoutMap.get("compact")).doubleValue() == LAYOUT_COMPACT;
        // The icon is decoded only when showWechat is true; otherwise null reaches
        // AuthMethodsView.
        BitmapDrawable icon = Boolean.TRUE.equals(call.argument("showWechat")) ? IconDecoder.decode(activity, call.argument("wechatIcon")) : null;
        authHelper.addAuthRegistViewConfig("lifeside_methods", AuthMethodsView.create(activity, config, compactLayout, layoutMap, icon, new AuthAction(this, id, 6), new AuthAction(this, id, 7), new AuthAction(this, id, 1)));
      }
      authHelper.setAuthUIConfig(config);
      // Set only when waitForPresentation is on, which matches the pageClosing path in
      // finishWithStatus.
      if (waitForPresentation) authHelper.userControlAuthPageCancel();
      authHelper.getLoginToken(activity, timeoutMs);
    } catch (Exception | LinkageError ex) {
      // Any SDK failure, including missing classes, marks the SDK closed, so finishWithStatus
      // rewrites this unavailable into restartRequired.
      sdkClosed = true;
      finishWithStatus(id, "unavailable", null, null);
    }
  }

  public void handleSdkResult(String id, String code, String token) {
    // Late callbacks from an earlier operation, or any code after a result exists, are ignored.
    if (!id.equals(operationId) || resultSent) return;
    if ("checkAvailability".equals(methodName)) {
      finishWithStatus(id, "600024".equals(code) ? "ready" : "unavailable", null, code);
      return;
    }
    if ("authorize".equals(methodName)) {
      // Page-opened is a progress event, not a result: it moves the stage timer from 3 to 4 and
      // notifies listeners.
      if ("600001".equals(code)) {
        pageShown = true;
        // The login page is open: stop the page-opening timeout.
        if (stageTimer.stage == 3) {
          StageTimeout timeout = stageTimer.timeout;
          if (timeout != null) {
            stageTimer.handler.removeCallbacks(timeout);
          }
          stageTimer.timeout = null;
          stageTimer.stage = 4;
        }
        if (eventSink != null) {
          HashMap<String, Object> map = new HashMap<String, Object>();
          map.put("operationId", id);
          map.put("stage", "pageOpened");
          eventSink.success(map);
        }
        return;
      }
      if ("600000".equals(code)) {
        // A success code with a blank or over 16 KiB token reports failed, which also sets
        // sdkClosed in finishWithStatus.
        boolean ok = token != null && !token.trim().isEmpty() && token.length() <= 16 * 1024;
        finishWithStatus(id, ok ? "token" : "failed", ok ? token : null, code);
        return;
      }
      if (USER_TERMINAL.contains(code)) {
        finishWithStatus(id, "cancelled", null, code);
        return;
      }
      if (USER_SWITCH_TO_SMS.equals(code)) {
        finishWithStatus(id, "switchToSms", null, code);
        return;
      }
      // Other 700 codes and 600022 are ignored and leave the operation running; a null or any
      // other code gives unavailable.
      if (code == null || !code.startsWith("700") && !"600022".equals(code)) {
        finishWithStatus(id, "unavailable", null, code);
      }
    }
  }

  public void finishWithStatus(String id, String status, String token, String code) {
    // Only the first result for the current operation counts; repeat calls do nothing.
    if (pendingResult == null || resultSent || !id.equals(operationId)) return;
    stageTimer.cancel();
    if ("600015".equals(code) || "failed".equals(status) || allowSkip && SWITCH_RESULTS.contains(status)) sdkClosed = true;
    // Example: sdkClosed with status failed gives restartRequired; cancelled or token pass through
    // unchanged.
    if (sdkClosed && ("unavailable".equals(status) || "failed".equals(status))) status = "restartRequired";
    resultMap = buildResultMap(id, status, token, code);
    resultSent = true;
    // Only authorize shows a page, so every other method answers at once.
    if (!"authorize".equals(methodName)) {
      finishSession(id);
      return;
    }
    if (authView != null) {
      View view = authView.view;
      if (view != null) {
        if (view.getParent() instanceof ViewGroup) {
          ((ViewGroup) view.getParent()).removeView(view);
        }
        authView.view = null;
      }
    }
    authView = null;
    // Copies the set, then blocks touches on the SDK windows while the page closes.
    for (Activity authActivity : new HashSet<Activity>(authActivities)) {
      authActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    // With no listener or no wait requested, the page closes at once; otherwise the Flutter side
    // is told first.
    if (!waitForPresentation || eventSink == null) {
      closeLoginPage(id);
      return;
    }
    // Let the Flutter side animate the page out; close it anyway after 500 ms.
    AuthAction closeAction = new AuthAction(this, id, 0);
    closeTimer.cancel();
    closeTimer.operationId = id;
    closeTimer.action = closeAction;
    CloseTimeout closeTimeout = new CloseTimeout(17, closeTimer, id);
    closeTimer.timeout = closeTimeout;
    closeTimer.handler.postDelayed(closeTimeout, 500L);
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("operationId", id);
    map.put("stage", "pageClosing");
    map.put("status", status);
    try {
      eventSink.success(map);
    } catch (Exception ex) {
      // If the event cannot be sent, the close proceeds at once through the same path as
      // presentationReady.
      closeTimer.complete(id);
    }
  }

  public void finishSession(String id) {
    // Unlike finishWithStatus, this does not need resultSent, so it can also answer with a map set
    // straight into resultMap.
    if (pendingResult == null || !id.equals(operationId)) return;
    stageTimer.cancel();
    closeTimer.cancel();
    if (authView != null) {
      View view = authView.view;
      if (view != null) {
        if (view.getParent() instanceof ViewGroup) {
          ((ViewGroup) view.getParent()).removeView(view);
        }
        authView.view = null;
      }
    }
    authView = null;
    Result result = pendingResult;
    // A dismiss request overrides whatever result was recorded, so Flutter sees cancelled.
    HashMap map = dismissRequested ? buildResultMap(id, "cancelled", null, null) : resultMap;
    if ("authorize".equals(methodName)) {
      // canReusePreparation tells Flutter whether the prefetched preparation survives; if not, it
      // is cleared here as well.
      boolean allowReuse = preInfoCache.canReuse((String) map.get("status"), pageShown, allowSkip, dismissRequested, sdkClosed);
      map.put("canReusePreparation", allowReuse);
      if (!allowReuse) {
        preInfoCache.invalidate();
        try {
          authHelper.clearPreInfo();
        } catch (Exception | LinkageError ex) {
          sdkClosed = true;
        }
      }
    }
    // Fields are cleared before the result is sent, so a new call from inside the reply finds the
    // slot free.
    pendingResult = null;
    operationId = methodName = null;
    resultMap = null;
    resultSent = false;
    pageShown = dismissRequested = false;
    result.success(map);
    // Waiting dismiss calls are answered only after the operation's own result.
    for (Result item : pendingDismiss) {
      item.success(null);
    }
    pendingDismiss.clear();
  }

  public void closeLoginPage(final String id) {
    // Needs a recorded result and runs once per operation, whether reached directly, by the close
    // timer or by presentationReady.
    if (pendingResult == null || !resultSent || resultReported || !id.equals(operationId)) return;
    resultReported = true;
    closeTimer.cancel();
    try {
      if (authView != null) {
        View view = authView.view;
        if (view != null) {
          if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
          }
          authView.view = null;
        }
      }
      authView = null;
      authHelper.setUIClickListener(null);
      authHelper.setAuthListener(null);
      String status = (String) resultMap.get("status");
      // Reuse is decided before the page is quit, from the same flags finishSession later uses.
      boolean reuse = preInfoCache.canReuse(status, pageShown, allowSkip, dismissRequested, sdkClosed);
      authHelper.hideLoginLoading();
      authHelper.quitLoginPage();
      if (!reuse) {
        preInfoCache.invalidate();
        authHelper.clearPreInfo();
      }
      authHelper.removeAuthRegisterViewConfig();
    } catch (Exception | LinkageError ex) {
      sdkClosed = true;
      // If closing fails, the status sent is replaced with restartRequired.
      resultMap = buildResultMap(id, "restartRequired", null, null);
    }
    // With SDK activities still alive, onActivityDestroyed ends the session once the last one is
    // gone.
    if (authActivities.isEmpty()) {
      finishSession(id);
    } else {
      // Wait for the SDK activities to be destroyed, but finish the session after 3 s regardless.
      AuthAction sessionFallback = new AuthAction(this, id, 2);
      mainHandler.postDelayed(sessionFallback, 3000);
    }
  }

  /**
   * Stops timers and drops cached preparation; with no pending operation it only removes the auth
   * view.
   */
  public void teardown() {
    stageTimer.cancel();
    closeTimer.cancel();
    preInfoCache.invalidate();
    if (preparation != null) preparation.clear();
    if (pendingResult == null) {
      if (authView != null) {
        View view = authView.view;
        if (view != null) {
          if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
          }
          authView.view = null;
        }
      }
      authView = null;
      return;
    }
    // A pending operation is forced to end: the SDK is marked closed, the result becomes
    // cancelled, and the close skips the Flutter animation.
    sdkClosed = true;
    String id = operationId;
    dismissRequested = true;
    waitForPresentation = false;
    finishWithStatus(id, "cancelled", null, null);
    closeLoginPage(id);
    for (Activity authActivity : new HashSet<Activity>(authActivities)) {
      authActivity.finish();
    }
    // If the session is still open, it ends here at once instead of waiting for activity
    // destruction.
    if (pendingResult != null) {
      resultMap = buildResultMap(id, "cancelled", null, null);
      finishSession(id);
    }
    authActivities.clear();
  }

  /**
   * Order matters: StateListDrawable uses the first matching state, so disabled wins over pressed
   * and the empty state is the default.
   */
  public StateListDrawable createButtonStateDrawable() {
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[]{-android.R.attr.state_enabled}, createButtonBackground(0xFFDEE0D4));
    drawable.addState(new int[]{android.R.attr.state_pressed}, createButtonBackground(0xFF659448));
    drawable.addState(new int[]{}, createButtonBackground(0xFF76A857));
    return drawable;
  }

  public GradientDrawable createButtonBackground(int color) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    // A radius far larger than any button height, scaled by density, gives fully rounded ends.
    drawable.setCornerRadius(999 * application.getResources().getDisplayMetrics().density);
    return drawable;
  }

  public static String arg(MethodCall call, String key) {
    Object value = call.argument(key);
    // Any non-string or missing argument becomes "", which the callers treat as invalid.
    return value instanceof String ? (String) value : "";
  }

  public static boolean isValidUrl(String value) {
    // Needs https, a non-empty host, no user-info part, no fragment and at most 2048 characters;
    // an http scheme or a #fragment fails.
    Uri uri = Uri.parse(value);
    return value.length() <= 2048
        && "https".equals(uri.getScheme()) && uri.getHost() != null && !uri.getHost().isEmpty()
        && uri.getUserInfo() == null && uri.getFragment() == null;
  }

  @Override
  public void onActivityResumed(Activity current) {
    // Only a branded authorize that is still waiting for a result attaches its custom view.
    if (activePlugin.get() != this || pendingResult == null || resultSent || !branded || !"authorize".equals(methodName)) return;
    // Only the SDK's login activity gets the branded view; other resumed activities are ignored.
    if (!current.getClass().getName().equals("com.mobile.auth.gatewayauth.LoginAuthActivity")) return;
    try {
      BrandedAuthPage.prepare(current);
      if (authView != null) authView.attach(current);
    } catch (Exception | LinkageError ex) {
      finishWithStatus(operationId, "unavailable", null, null);
    }
  }

  @Override
  public void onActivityCreated(Activity current, Bundle saved) {
    if (activePlugin.get() != this) return;
    String name = current.getClass().getName();
    if (name.equals("com.mobile.auth.gatewayauth.LoginAuthActivity") || name.equals("com.mobile.auth.gatewayauth.activity.AuthWebVeiwActivity")) {
      authActivities.add(current);
      // After the SDK is marked closed, any new SDK activity is finished at once.
      if (sdkClosed) current.finish();
    }
  }

  @Override
  public void onActivityStarted(Activity a) {
    startedActivities.add(a);
  }

  @Override
  public void onActivityPaused(Activity a) {
  }

  @Override
  public void onActivityStopped(Activity a) {
    startedActivities.remove(a);
    // No started activity left means the app is in the background, so cached preparation is
    // dropped.
    if (startedActivities.isEmpty()) {
      preInfoCache.invalidate();
      if (preparation != null) preparation.clear();
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity a, Bundle out) {
  }

  @Override
  public void onActivityDestroyed(Activity a) {
    // Only the last SDK activity's destruction counts: with a result already built the session
    // ends; otherwise the page was closed, which counts as cancelled.
    if (authActivities.remove(a) && authActivities.isEmpty() && pendingResult != null && "authorize".equals(methodName)) {
      if (resultSent) finishSession(operationId);
      else finishWithStatus(operationId, "cancelled", null, null);
    }
  }

}
