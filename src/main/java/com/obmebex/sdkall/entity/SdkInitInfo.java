/*
 * Wraps one Activity reference behind a getter and setter, with no validation or copying.
 */
package com.obmebex.sdkall.entity;

import android.app.Activity;

public class SdkInitInfo {
    private Activity mCtx;

    public Activity getmCtx() {
        return mCtx;
    }

    public void setmCtx(Activity mCtx) {
        this.mCtx = mCtx;
    }
}
