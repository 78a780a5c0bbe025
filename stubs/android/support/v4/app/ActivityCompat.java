/*
 * Stand-in for the Android support library's ActivityCompat (no support library with these
 * members is served by Maven Central): the called members only, done through the framework's
 * own calls.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Needs API 23, unlike the library's version.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
