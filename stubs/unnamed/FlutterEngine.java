package unnamed;

import java.util.ArrayList;

/** Stand-in for the Flutter engine (plugins: those added to it). */
public final class FlutterEngine {
    public final DartExecutor dartExecutor = new DartExecutor();
    public final ArrayList<FlutterPlugin> plugins = new ArrayList<>();
}
