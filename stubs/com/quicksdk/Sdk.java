/* Stand-in for the Quick channel SDK, not served by any registry (see QuickSDK.java). */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Sdk {
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() { return instance; }

    public void onCreate(Activity activity) { Log.d(QuickSDK.TAG, "onCreate"); }

    public void init(Activity activity, String productCode, String productKey) {
        Log.d(QuickSDK.TAG, "init " + productCode);
        QuickSDK.getInstance().initNotifier.onSuccess();
    }

    public void exit(Activity activity) {
        Log.d(QuickSDK.TAG, "exit");
        QuickSDK.getInstance().exitNotifier.onSuccess();
    }

    public void onResume(Activity activity) { Log.d(QuickSDK.TAG, "onResume"); }
    public void onPause(Activity activity) { Log.d(QuickSDK.TAG, "onPause"); }
    public void onDestroy(Activity activity) { Log.d(QuickSDK.TAG, "onDestroy"); }
    public void onRestart(Activity activity) { Log.d(QuickSDK.TAG, "onRestart"); }
    public void onStart(Activity activity) { Log.d(QuickSDK.TAG, "onStart"); }
    public void onStop(Activity activity) { Log.d(QuickSDK.TAG, "onStop"); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(QuickSDK.TAG, "onActivityResult " + requestCode);
    }

    public void onNewIntent(Intent intent) { Log.d(QuickSDK.TAG, "onNewIntent"); }
}
