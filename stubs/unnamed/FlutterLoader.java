package unnamed;

import android.content.Context;

/**
 * Stand-in for the Flutter engine's FlutterLoader. It keeps the shell arguments it was given, so a
 * run can show which renderer was asked for.
 */
public final class FlutterLoader {
    public boolean initialized;
    public String[] shellArgs;

    public void startInitialization(Context context) {
    }

    /**
     * This loads nothing and does not require startInitialization to have been called first,
     * unlike Flutter's loader, which throws without it.
     */
    public void ensureInitializationComplete(Context context, String[] args) {
        shellArgs = args;
        initialized = true;
    }
}
