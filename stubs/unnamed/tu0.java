package unnamed;

import android.content.Context;

/**
 * Stand-in for the Flutter engine's FlutterLoader (b: initialized). It keeps the shell arguments
 * it was given, so a run can show which renderer was asked for.
 */
public final class tu0 {
    public boolean b;
    public String[] shellArgs;

    /** Starts initialization. */
    public void e(Context context) {
    }

    /** Finishes initialization with the shell arguments. */
    public void a(Context context, String[] args) {
        shellArgs = args;
        b = true;
    }
}
