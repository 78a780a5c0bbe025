/*
 * Shows the splash layout for 1500 ms, then starts PrivacyActivity and finishes itself; the static
 * splashActivity field keeps the last created instance reachable from other classes.
 */
package com.game.t11.bt2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {

    public static SplashActivity splashActivity;
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashActivity = this;
        setContentView(R.layout.activity_splash);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed runnable so leaving the screen within 1500 ms does not still
        // launch PrivacyActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
