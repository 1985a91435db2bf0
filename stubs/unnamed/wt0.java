package unnamed;

import java.util.ArrayList;

/** Stand-in for the Flutter engine (c: its DartExecutor; plugins: those added to it). */
public final class wt0 {
    public final n80 c = new n80();
    public final ArrayList<FlutterPlugin> plugins = new ArrayList<>();
}
