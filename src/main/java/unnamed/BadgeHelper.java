/*
 * Stateless checks: checkThread throws IllegalStateException on any thread but the main looper's,
 * and count validates apply's argument.
 */
package unnamed;

import android.os.Looper;

/** The badge state's thread rule, and apply's count. */
public final class BadgeHelper {
    public BadgeHelper(int behaviour) {
    }

    public static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Badge calls belong on the main thread");
        }
    }

    /** An int from 0 up, else null. */
    public Integer count(Object value) {
        // Example: 3 gives 3, while -1, a Long or a string give null, which BadgeTask answers with
        // bad_count.
        return value instanceof Integer && (Integer) value >= 0 ? (Integer) value : null;
    }
}
