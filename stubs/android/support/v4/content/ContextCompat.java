/*
 * Stand-in for the Android support library's ContextCompat (no support library with these
 * members is served by Maven Central): the called members only, done through the framework's
 * own calls.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    /**
     * Needs API 23, unlike the library's version.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
