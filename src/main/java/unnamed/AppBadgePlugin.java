/*
 * Connects the Flutter method channel "life_side/app_badge" to one process-wide BadgeController,
 * which is built on the first engine attach from a fixed list of badgers and kept in a static
 * field so later engines reuse it. Each attach stamps a fresh random session id on the controller
 * and clears its last badge, last result and pending calls. Detach clears that state only while
 * the session still matches. Accepted calls are posted to the main thread as a BadgeTask that
 * carries the session id taken when the call arrived.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppBadgePlugin implements FlutterPlugin, MethodCallHandler {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread shared by the three vendor badgers, so anything they submit runs one
     * task at a time, in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static so it outlives any single engine; created lazily by the first attach and never reset
     * to null here.
     */
    public static BadgeController badgeController;
    /**
     * The session id this instance stamped on the controller, compared on detach to see whether
     * another engine has since taken over.
     */
    public String sessionId;
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.applicationContext;
        BadgeController controller = badgeController;
        if (controller == null) {
            PackageInfoSource packageSource = new PackageInfoSource(context);
            BadgeProvider badgeProvider = new BadgeProvider(context, 0);
            badgeController =
                controller =
                    new BadgeController(
                        new BadgeChain(
                            Arrays.<Badger>asList(
                                new VendorBadger(BadgeVendor.HUAWEI, packageSource, executor),
                                new VendorBadger(BadgeVendor.HONOR, packageSource, executor),
                                new VendorBadger(BadgeVendor.MEIZU, packageSource, executor),
                                new IndexedBadger(1, badgeProvider),
                                new IndexedBadger(2, badgeProvider),
                                new IndexedBadger(3, badgeProvider),
                                new OrderedBadger(1, badgeProvider),
                                new OrderedBadger(0, badgeProvider)
                            )
                        ),
                        new BadgeHelper(13)
                    );
        }
        // The thread check runs before the shared controller is written, here and again in detach.
        BadgeHelper.checkThread();
        // A new UUID on every attach means an earlier engine's detach no longer matches and leaves
        // this engine's state alone.
        sessionId = controller.sessionId = UUID.randomUUID().toString();
        controller.lastBadge = null;
        controller.lastResult = null;
        // Pending calls are cleared here but not on detach, so leftovers are dropped only when the
        // next engine attaches.
        controller.pendingCalls.clear();
        channel = new MethodChannel(binding.binaryMessenger, "life_side/app_badge");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        String session = sessionId;
        if (session != null) {
            BadgeController controller = badgeController;
            BadgeHelper.checkThread();
            // Only reset the controller if no newer engine took it over.
            if (session.equals(controller.sessionId)) {
                controller.sessionId = null;
                controller.lastBadge = null;
                controller.lastResult = null;
            }
        }
        channel = null;
        sessionId = null;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        String method = call.method;
        // Only these four method names are accepted; any other is answered notImplemented at once,
        // without posting to the main thread.
        if (!"initialize".equals(method)
            && !"probe".equals(method)
            && !"apply".equals(method)
            && !"readExecutionState".equals(method)) {
            result.notImplemented();
            return;
        }
        // Read when the call arrives, so a task queued before a detach still carries the old
        // session id when it runs.
        String session = sessionId;
        mainHandler.post(new BadgeTask(session, result, call, 4));
    }
}
