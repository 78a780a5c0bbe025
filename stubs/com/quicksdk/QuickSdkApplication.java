/* Stand-in for the Quick channel SDK, not served by any registry (see QuickSDK.java). */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
