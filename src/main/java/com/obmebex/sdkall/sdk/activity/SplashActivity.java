/*
 * Quick SDK splash screen on a white background; when the splash ends it starts whatever activity
 * handles the com.game.t11.bt2 action and finishes itself.
 */
package com.obmebex.sdkall.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.obmebex.sdkall.utils.LogUtil;
import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSplashStop() {
        LogUtil.log("---- onSplashStop ----");
        Intent intent = new Intent();
        intent.setAction("com.game.t11.bt2");
        startActivity(intent);
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
