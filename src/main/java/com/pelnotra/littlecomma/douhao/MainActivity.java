/*
 * Hosts the Flutter UI and chooses its renderer before the engine starts. onCreate reads the
 * recorded failure epoch and the device identity. When either calls for it, onCreate initializes
 * the Flutter loader with Impeller turned off before super.onCreate runs, and caches the decision
 * in a static field for the process. configureFlutterEngine registers four device-query method
 * channels. A full-screen launch view stays on top until the first Flutter frame appears. Each
 * onResume may start a timed fault observation that onPause and onDestroy cancel, and
 * getDeviceInfo builds a map of hardware, display, memory, power and battery readings.
 */
package com.pelnotra.littlecomma.douhao;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.ActivityChannelHandler;
import unnamed.BinaryMessenger;
import unnamed.CompatibilityCallHandler;
import unnamed.DartExecutor;
import unnamed.EncoderCallHandler;
import unnamed.FlutterEngine;
import unnamed.FlutterFragment;
import unnamed.FlutterFragmentActivity;
import unnamed.FlutterInjector;
import unnamed.FlutterLoader;
import unnamed.FlutterShellArgs;
import unnamed.FlutterUiDisplayListener;
import unnamed.GeneratedPluginRegister;
import unnamed.LaunchView;
import unnamed.MethodChannel;
import unnamed.RendererFaultSnapshot;
import unnamed.RendererFaultWatcher;
import unnamed.RendererPolicy;
import unnamed.RendererRecovery;
import unnamed.RendererState;
import unnamed.RendererTimeoutTask;
import unnamed.StandardMethodCodec;
import unnamed.TaskQueue;
import unnamed.TaskQueueConfig;

/**
 * Hosts the app's Flutter UI. It picks the renderer before the superclass onCreate runs, registers
 * the device-query channels, and covers the UI with a launch view until onFlutterUiDisplayed()
 * runs. While resumed, it watches for renderer faults.
 */
public final class MainActivity extends FlutterFragmentActivity implements FlutterUiDisplayListener {
    /**
     * Overlay added in onCreate; it is set to null once it has been removed, so null means no
     * overlay is left to remove.
     */
    public LaunchView launchView;
    /**
     * True when the Skia fallback is active for this process. onResume then treats the renderer as
     * already failed and starts no observation.
     */
    public boolean rendererAllowed;
    /**
     * Set by onFlutterUiDisplayed and read by onCreate, because the first frame can come before
     * the overlay exists.
     */
    public boolean fullyDrawn;
    /**
     * Created first in onCreate; onPause, onDestroy and onResume dereference it without a null
     * check.
     */
    public RendererRecovery rendererRecovery;

    @Override
    public final void onFlutterUiNoLongerDisplayed() {}

    @Override
    public final void onFlutterUiDisplayed() {
        // Set before the overlay is removed, so onCreate can still detect a frame that arrived
        // during super.onCreate.
        fullyDrawn = true;
        View view = launchView;
        if (view != null) {
            // The overlay is removed through whatever parent addContentView gave it; a detached
            // view is simply dropped.
            ViewParent parent = view.getParent();
            ViewGroup parentView = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (parentView != null) {
                parentView.removeView(view);
            }
        }
        launchView = null;
        // reportFullyDrawn is called only on API 29 and above.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            reportFullyDrawn();
        }
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        DartExecutor dartExecutor = flutterEngine.dartExecutor;

        // The fragment is taken from the field, or else looked up by the "flutter_fragment" tag.
        // Plugins are registered when no fragment is found or when its engine did not come from
        // the host.
        FlutterFragment tracked = flutterFragment;
        FlutterFragment flutterFragment = tracked != null ? tracked : (FlutterFragment) getSupportFragmentManager().findFragmentByTag("flutter_fragment");
        if (flutterFragment == null || !flutterFragment.delegate.isFlutterEngineFromHost) {
            GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine);
        }

        BinaryMessenger messenger = dartExecutor.binaryMessenger;

        // This channel and the two camera and canvas channels below run their handlers on the
        // platform thread.
        new MethodChannel(
                messenger,
                "life_side/device_compatibility"
        ).setMethodCallHandler(new CompatibilityCallHandler(15));

        StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
        // The encoder channel gets a background task queue, so its capability queries do not block
        // the UI thread.
        TaskQueue taskQueue = messenger.makeBackgroundTaskQueue(new TaskQueueConfig(15));
        new MethodChannel(
                messenger,
                "life_side/video_encoder_capabilities",
                codec,
                taskQueue
        ).setMethodCallHandler(new EncoderCallHandler(29));

        // The camera and canvas channels share one handler class bound to this activity and differ
        // only in the second constructor argument, 0 or 1.
        new MethodChannel(
                messenger,
                "life_side/android_camera_capabilities"
        ).setMethodCallHandler(new ActivityChannelHandler(this, 0));

        new MethodChannel(
                messenger,
                "life_side/world_canvas_performance"
        ).setMethodCallHandler(new ActivityChannelHandler(this, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must exist before activeEpoch and the preferences are read below.
        rendererRecovery = new RendererRecovery(this);
        Intent intent = getIntent();

        String activeEpoch = rendererRecovery.activeEpoch;
        boolean failedBefore;
        // A failure counts only when the stored "failure_epoch" equals the active epoch. A null
        // epoch or a failed read counts as no failure.
        if (activeEpoch != null) {
            try {
                failedBefore = Intrinsics.areEqual(rendererRecovery.preferences.getString("failure_epoch", null), activeEpoch);
            } catch (Exception e) {
                failedBefore = false;
            }
        } else {
            failedBefore = false;
        }

        boolean rendererAllowed = true;
        // The static cache makes every later activity in the same process reuse the first
        // decision. For example, a recreated activity that sees TRUE skips the device checks and
        // the loader setup.
        Boolean cachedDecision = RendererPolicy.skiaFallback;
        if (cachedDecision != null) {
            rendererAllowed = cachedDecision;
        } else {
            String brand = Build.BRAND;
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String device = Build.DEVICE;
            // Switch to the Skia/OpenGL renderer after a recorded renderer failure or on an affected vivo device
            if (failedBefore || (StringsKt.equals(brand, "vivo", true) || StringsKt.equals(manufacturer, "vivo", true)) && (StringsKt.equals(model, "V2219A", true) || StringsKt.equals(device, "PD2219", true))) {
                FlutterLoader flutterLoader = FlutterInjector.instance().flutterLoader;
                if (!flutterLoader.initialized) {
                    // The arguments come from the launching intent. Because they are held in a
                    // HashSet, removing the true flag and adding the false one leaves exactly one
                    // Impeller setting.
                    HashSet<String> shellArgs = FlutterShellArgs.fromIntent(intent).args;
                    shellArgs.remove("--enable-impeller=true");
                    shellArgs.add("--enable-impeller=false");
                    Log.i(TAG, "requested_renderer=skia_opengl reason=compatibility_policy");
                    Context applicationContext = getApplicationContext();
                    // The loader is initialized here, before super.onCreate, so the engine that
                    // the fragment later creates starts with these shell arguments.
                    flutterLoader.startInitialization(applicationContext);
                    flutterLoader.ensureInitializationComplete(applicationContext, shellArgs.toArray(new String[shellArgs.size()]));
                    RendererPolicy.skiaFallback = Boolean.TRUE;
                } else {
                    // The engine is already initialized, so the renderer can only change on the next cold start
                    RendererPolicy.skiaFallback = Boolean.FALSE;
                    Log.i(TAG, "fallback=awaiting_cold_start");
                    rendererAllowed = false;
                }
            } else {
                // No fallback is needed; caching FALSE lets later activities skip the checks.
                RendererPolicy.skiaFallback = Boolean.FALSE;
                rendererAllowed = false;
            }
        }
        // Kept for onResume, which uses it to skip observation under the fallback.
        this.rendererAllowed = rendererAllowed;

        // Runs only after the renderer decision, so the loader is already set up when the fragment
        // attaches.
        super.onCreate(savedInstanceState);

        launchView = new LaunchView(this);
        // Added after super.onCreate so the overlay sits above the Flutter content.
        addContentView(launchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // onFlutterUiDisplayed() may already have run during super.onCreate, when launchView was
        // still null and nothing could be removed. Without this check, the overlay just added would
        // stay on screen.
        if (fullyDrawn) {
            View view = launchView;
            if (view != null) {
                ViewParent parent = view.getParent();
                ViewGroup parentView = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (parentView != null) {
                    parentView.removeView(view);
                }
            }
            launchView = null;
        }
    }

    @Override
    public final void onDestroy() {
        // Same teardown as onPause, so a destroy that does not follow a pause still ends the
        // observation.
        rendererRecovery.resumed = false;
        rendererRecovery.cancelObservation();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        rendererRecovery.resumed = false;
        rendererRecovery.cancelObservation();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        String activeEpoch = rendererRecovery.activeEpoch;
        // Any earlier observation is cancelled before a new generation starts.
        rendererRecovery.cancelObservation();
        rendererRecovery.resumed = true;

        RendererState state = rendererRecovery.state;
        boolean failedBefore;
        // Under the fallback, failedBefore is forced to true; otherwise the stored epoch is
        // compared again, with the same null and exception rules as in onCreate.
        if (!rendererAllowed) {
            if (activeEpoch != null) {
                try {
                    failedBefore = Intrinsics.areEqual(rendererRecovery.preferences.getString("failure_epoch", null), activeEpoch);
                } catch (Exception e) {
                    failedBefore = false;
                }
            } else {
                failedBefore = false;
            }
        } else {
            failedBefore = true;
        }
        // The generation rises on every resume, even when nothing is observed. For example, 4
        // becomes 5, and the snapshot carries 5 if observing is true; otherwise it is -1 and
        // nothing is scheduled.
        long current = state.generation + 1L;
        state.generation = current;
        state.observing = !failedBefore && !state.suppressed;
        long generation;
        if (!state.observing) {
            generation = -1L;
        } else {
            generation = current;
        }
        // A null active epoch also prevents observation, even when the generation is valid.
        if (generation >= 0L && activeEpoch != null) {
            RendererFaultSnapshot snapshot = new RendererFaultSnapshot(
                    generation,
                    System.currentTimeMillis()
            );
            rendererRecovery.pendingSnapshot = snapshot;
            // The timeout fires 30 seconds after the resume on the shared static executor; its
            // future is kept on the recovery object.
            rendererRecovery.timeoutFuture = RendererRecovery.executor.schedule(
                    new RendererTimeoutTask(snapshot, rendererRecovery, generation, 0),
                    30000L,
                    TimeUnit.MILLISECONDS
            );
            Thread thread = new Thread(
                    new RendererFaultWatcher(rendererRecovery, snapshot, 0),
                    "renderer-fault-observer"
            );
            // A daemon thread does not keep the process alive if the watcher is still running.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Values the device cannot report are stored as null map entries rather than left out, so
     * every key is always present.
     */
    public final Map getDeviceInfo() {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing; the result is null if none exists.
        Intent batteryIntent = registerReceiver(null, batteryFilter);

        // -1 marks a missing intent or a missing extra. The percent and Celsius checks below rely
        // on that marker.
        int batteryLevelOrMinus1 = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;

        int batteryScaleOrMinus1 = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        int batteryTemperatureOrMinus1 = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) : -1;

        // Activity.getDisplay is used only from API 30; older versions fall back to the window
        // manager's default display.
        Display display = android.os.Build.VERSION.SDK_INT >= 30
                ? getDisplay()
                : getWindowManager().getDefaultDisplay();

        Display.Mode displayMode =
                display != null ? display.getMode() : null;

        List refreshRates;
        Display.Mode[] displayModes;
        if (display != null && (displayModes = display.getSupportedModes()) != null) {
            ArrayList<Double> refreshRateValues = new ArrayList<>(displayModes.length);
            for (Display.Mode supportedMode : displayModes) {
                refreshRateValues.add(Double.valueOf(supportedMode.getRefreshRate()));
            }
            // Duplicate rates are merged through a set and then sorted. For example, modes at 60,
            // 90 and 60 Hz give [60.0, 90.0].
            refreshRates = CollectionsKt.sorted(CollectionsKt.toList(CollectionsKt.toMutableSet(refreshRateValues)));
        } else {
            refreshRates = CollectionsKt.emptyList();
        }

        ConfigurationInfo deviceConfigurationInfo = activityManager.getDeviceConfigurationInfo();

        FeatureInfo[] systemAvailableFeatures = getPackageManager().getSystemAvailableFeatures();

        // Only the first feature named "android.hardware.vulkan.version" is used; if there is
        // none, the value is null.
        FeatureInfo vulkanFeature = null;
        for (FeatureInfo feature : systemAvailableFeatures) {
            if (Intrinsics.areEqual(feature.name, "android.hardware.vulkan.version")) {
                vulkanFeature = feature;
                break;
            }
        }
        Integer vulkanFeatureVersion =
                vulkanFeature != null ? Integer.valueOf(vulkanFeature.version) : null;

        FeatureInfo vulkanLevel = null;
        for (FeatureInfo feature : systemAvailableFeatures) {
            if (Intrinsics.areEqual(feature.name, "android.hardware.vulkan.level")) {
                vulkanLevel = feature;
                break;
            }
        }
        Integer vulkanLevelVersion =
                vulkanLevel != null ? Integer.valueOf(vulkanLevel.version) : null;

        // Build.SOC_MANUFACTURER and Build.SOC_MODEL exist only from API 31, so both values are
        // null on older versions.
        String socManufacturer =
                android.os.Build.VERSION.SDK_INT >= 31 ? Build.SOC_MANUFACTURER : null;

        String socModel =
                android.os.Build.VERSION.SDK_INT >= 31 ? Build.SOC_MODEL : null;

        Integer physicalWidth =
                displayMode != null ? Integer.valueOf(displayMode.getPhysicalWidth()) : null;

        Integer physicalHeight =
                displayMode != null ? Integer.valueOf(displayMode.getPhysicalHeight()) : null;

        Double refreshRate =
                displayMode != null ? Double.valueOf((double) displayMode.getRefreshRate()) : null;

        // PowerManager.getCurrentThermalStatus requires API 29.
        Integer thermalStatus =
                android.os.Build.VERSION.SDK_INT >= 29
                        ? Integer.valueOf(powerManager.getCurrentThermalStatus())
                        : null;

        // The scale must be positive to avoid dividing by zero. For example, level 3 on scale 5
        // gives 60.0, and level 45 on scale 100 gives 45.0.
        Double percent =
                batteryLevelOrMinus1 >= 0 && batteryScaleOrMinus1 > 0
                        ? Double.valueOf((double) batteryLevelOrMinus1 / batteryScaleOrMinus1 * 100.0)
                        : null;

        // The extra is in tenths of a degree, so 312 becomes 31.2; negative readings are treated
        // as missing.
        Double celsius =
                batteryTemperatureOrMinus1 >= 0 ? Double.valueOf(batteryTemperatureOrMinus1 / 10.0) : null;

        // "status" and "plugged" are the standard battery extra keys. They give -1 when the intent
        // exists but the extra does not.
        Integer batteryStatus =
                batteryIntent != null ? Integer.valueOf(batteryIntent.getIntExtra("status", -1)) : null;

        Integer batteryPlugged =
                batteryIntent != null ? Integer.valueOf(batteryIntent.getIntExtra("plugged", -1)) : null;

        // Debug.getPss reports kilobytes, so processPssBytes multiplies it by 1024; the native
        // heap size is already in bytes.
        return MapsKt.mapOf(new Pair[]{
                new Pair("manufacturer", Build.MANUFACTURER),
                new Pair("model", Build.MODEL),
                new Pair("device", Build.DEVICE),
                new Pair("board", Build.BOARD),
                new Pair("hardware", Build.HARDWARE),
                new Pair("socManufacturer", socManufacturer),
                new Pair("socModel", socModel),
                new Pair("androidRelease", Build.VERSION.RELEASE),
                new Pair("androidSdk", Build.VERSION.SDK_INT),
                new Pair("processorCount", Runtime.getRuntime().availableProcessors()),
                new Pair("glesVersion", deviceConfigurationInfo.getGlEsVersion()),
                new Pair("vulkanHardwareVersion", vulkanFeatureVersion),
                new Pair("vulkanHardwareLevel", vulkanLevelVersion),
                new Pair("displayPhysicalWidthPx", physicalWidth),
                new Pair("displayPhysicalHeightPx", physicalHeight),
                new Pair("displayRefreshRateHz", refreshRate),
                new Pair("displaySupportedRefreshRatesHz", refreshRates),
                new Pair("densityDpi", getResources().getDisplayMetrics().densityDpi),
                new Pair("isLowRamDevice", activityManager.isLowRamDevice()),
                new Pair("memoryClassMb", activityManager.getMemoryClass()),
                new Pair("largeMemoryClassMb", activityManager.getLargeMemoryClass()),
                new Pair("systemTotalMemoryBytes", memoryInfo.totalMem),
                new Pair("systemAvailableMemoryBytes", memoryInfo.availMem),
                new Pair("systemLowMemory", memoryInfo.lowMemory),
                new Pair("processPssBytes", Debug.getPss() * 1024L),
                new Pair("nativeHeapAllocatedBytes", Debug.getNativeHeapAllocatedSize()),
                new Pair("powerSaveMode", powerManager.isPowerSaveMode()),
                new Pair("thermalStatus", thermalStatus),
                new Pair("batteryLevelPercent", percent),
                new Pair("batteryTemperatureCelsius", celsius),
                new Pair("batteryStatus", batteryStatus),
                new Pair("batteryPlugged", batteryPlugged)
        });
    }

    /**
     * Tag for the renderer-fallback log lines written in onCreate.
     */
    private static final String TAG = "RendererCompatibility";
    public static final int NONE = 0;
}
