package unnamed;

import android.os.Looper;

/** The badge state's thread rule, and the count that apply takes. */
public final class BadgeHelper {
    public BadgeHelper(int behaviour) {
    }

    /** The controller's state belongs to the main thread. */
    public static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Badge calls belong on the main thread");
        }
    }

    /** apply's count: a whole number from 0 up (0 clears the badge), else null. */
    public Integer count(Object value) {
        return value instanceof Integer && (Integer) value >= 0 ? (Integer) value : null;
    }
}
