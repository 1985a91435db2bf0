/*
 * Hands out one lazily created random UUID string: repeated obtainId() calls return the same id
 * until clear() drops it, and after release() obtainId() always returns null.
 */
package unnamed;

import android.app.Application;
import android.os.Handler;

import java.util.UUID;

/** An id that the Dart side prepares with: one id until clear(), none after release(). */
public final class PreparationContext {
    private String id;
    private boolean released;

    public PreparationContext(Application application, Handler handler) {
    }

    public String obtainId() {
        if (!released && id == null) id = UUID.randomUUID().toString();
        return id;
    }

    public void clear() {
        id = null;
    }

    public void release() {
        released = true;
        id = null;
    }
}
