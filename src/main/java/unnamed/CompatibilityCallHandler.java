/*
 * Answers getRendererPolicy with a one-entry map; any other method gets notImplemented.
 */
package unnamed;

import java.util.HashMap;

/**
 * life_side/device_compatibility: getRendererPolicy answers the renderer decision, so the Dart
 * side knows which renderer it asked for.
 */
public final class CompatibilityCallHandler implements MethodCallHandler {
    public CompatibilityCallHandler(int behaviour) {
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if (!call.method.equals("getRendererPolicy")) {
            result.notImplemented();
            return;
        }
        HashMap<String, Object> policy = new HashMap<>();
        // Boolean.TRUE.equals turns an unset, null RendererPolicy.skiaFallback into false, so the
        // map always holds a real boolean.
        policy.put("skiaFallback", Boolean.TRUE.equals(RendererPolicy.skiaFallback));
        result.success(policy);
    }
}
