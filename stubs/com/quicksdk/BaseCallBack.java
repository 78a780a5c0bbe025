/* Stand-in for the Quick channel SDK, not served by any registry (see QuickSDK.java). */
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... args);
    void onFailed(Object... args);
}
