/*
 * Turns a byte array from the platform channel into a BitmapDrawable with the activity's
 * resources. The type check means a string or null never reaches BitmapFactory, which returns null
 * for bytes it cannot decode.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/** Decodes image bytes from the Dart side; null for anything else or bytes that do not decode. */
public final class IconDecoder {
    public static BitmapDrawable decode(Activity activity, Object data) {
        if (!(data instanceof byte[])) return null;
        byte[] bytes = (byte[]) data;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap);
    }
}
