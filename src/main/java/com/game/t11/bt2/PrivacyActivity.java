package com.game.t11.bt2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obmebex.sdkall.sdk.activity.PermitActivity;

/**
 * Privacy policy shown until the player agrees once; the agreement is kept in DataUtil's store,
 * so later launches go straight on to the permission gate.
 */
public class PrivacyActivity extends Activity {
    public static final String KEY_AGREED = "privacy_agreed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when nothing has been stored yet.
        if ((Boolean) DataUtil.get(this, KEY_AGREED, false)) {
            startNext();
            // Returns before setContentView, so an agreed user never sees the policy.
            return;
        }
        setContentView(R.layout.privacy_policy);
        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before leaving, so later launches skip the policy.
                DataUtil.put(PrivacyActivity.this, KEY_AGREED, true);
                startNext();
            }
        });
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without storing anything, so the policy shows again next time.
                finish();
            }
        });
    }

    private void startNext() {
        startActivity(new Intent(this, PermitActivity.class));
        finish();
    }
}
