/*
 * Demonstrates the SDK's public calls from a single activity. onCreate builds a vertical layout
 * with a status TextView on top and one button per BelnoTraGame call, and every result callback
 * writes its outcome into that status line through show. The exit-game and switch-account
 * listeners are registered before any button is added, so they are in place whichever action
 * triggers them. Init passes the fixed APP_ID and CLIENT_KEY with screen type 1 and logging off.
 * onDestroy forwards the activity to BelnoTraGame.onDestroyed after the framework teardown.
 */
package com.belnotra.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnotra.sysdk.callback.ExitGameCallback;
import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.callback.VerifyNameCallback;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.RoleInfo;
import com.belnotra.sysdk.entity.UserInfo;
import com.belnotra.sysdk.http.callback.InitCallback;
import com.belnotra.sysdk.main.BelnoTraConfig;
import com.belnotra.sysdk.main.BelnoTraGame;

/** The library as a game uses it: each SDK call from a plain button, its result in the status line. */
public class ExampleActivity extends Activity {
    /**
     * Passed unchanged into BelnoTraConfig each time the Init button is pressed.
     */
    public static final String APP_ID = "20001";
    public static final String CLIENT_KEY = "example-client-key";

    /**
     * Single shared status line: each callback replaces its text rather than appending, so only
     * the latest outcome stays visible.
     */
    public TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Assigned before any callback is registered or any button exists, so show() always has a
        // view to write into once onCreate has run.
        status = new TextView(this);
        layout.addView(status);
        setContentView(layout);

        // The exit listener shows a message and then finishes this activity, so the message is
        // visible only until the activity closes.
        BelnoTraGame.registerExitGameCallback(new ExitGameCallback() {
            @Override
            public void onExitGame() {
                show("exit game");
                // Finishing the activity leads to onDestroy, which in turn calls
                // BelnoTraGame.onDestroyed.
                finish();
            }
        });
        BelnoTraGame.registerSwitchAccountCallback(new SwitchAccountCallback() {
            @Override
            public void onSwitchAccount() {
                show("switch account");
            }
        });

        addButton(layout, "Init", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under the 0 unset, 1 landscape, 2 portrait convention noted in BelnoTraConfig, 1
                // asks for landscape; the false argument keeps SDK logging off.
                BelnoTraGame.init(ExampleActivity.this, new BelnoTraConfig(APP_ID, CLIENT_KEY, 1, false), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        show("init success");
                    }

                    @Override
                    public void onFailed(String msg) {
                        show("init failed: " + msg);
                    }
                });
            }
        });
        addButton(layout, "Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BelnoTraGame.login(ExampleActivity.this, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(UserInfo userInfo) {
                        // Only the username is shown, although UserInfo also carries uid,
                        // nickname, mobile and token.
                        show("login success: " + userInfo.getUsername());
                    }

                    @Override
                    public void onLoginCancel() {
                        show("login cancel");
                    }
                });
            }
        });
        addButton(layout, "Submit role", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments follow constructor order: server ID "1", server name "S1", role ID
                // "r1", role name "Hero", level "10". They match the server and role fields in
                // examplePayParams. No callback is given, so the report's outcome never reaches
                // the status line.
                BelnoTraGame.submitRoleInfo(ExampleActivity.this, new RoleInfo("1", "S1", "r1", "Hero", "10"));
            }
        });
        addButton(layout, "Pay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BelnoTraGame.pay(ExampleActivity.this, examplePayParams(), new PayCallback() {
                    @Override
                    public void onPaySuccess() {
                        show("pay success");
                    }

                    @Override
                    public void onPayFail(String msg) {
                        show("pay fail: " + msg);
                    }
                });
            }
        });
        addButton(layout, "Verify name", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BelnoTraGame.showVerifyNameDialog(ExampleActivity.this, new VerifyNameCallback() {
                    @Override
                    public void onVerifyNameSuccess() {
                        show("verify name success");
                    }

                    @Override
                    public void onVerifyNameFail(String msg) {
                        show("verify name fail: " + msg);
                    }
                });
            }
        });
        addButton(layout, "Exit game", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This call only asks for exit; the activity itself is finished in the registered
                // ExitGameCallback.
                BelnoTraGame.exitGame(ExampleActivity.this);
            }
        });
        addButton(layout, "Logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BelnoTraGame.logout();
            }
        });
    }

    /**
     * Fixed sample order used by the Pay button. Its server and role fields repeat the RoleInfo
     * submitted above, origPrice is the float 6, and the extension string is passed as given.
     */
    private PayParams examplePayParams() {
        PayParams params = new PayParams();
        params.setServerID("1");
        params.setServerNAME("S1");
        params.setRoleID("r1");
        params.setRoleNAME("Hero");
        params.setProductID("gems60");
        params.setProductNAME("60 gems");
        params.setOrigPrice(6f);
        params.setExtension("order-1");
        return params;
    }

    /**
     * Each button is appended after the earlier views, so buttons appear under the status line in
     * the order onCreate adds them.
     */
    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private void show(String text) {
        status.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the framework teardown runs first.
        BelnoTraGame.onDestroyed(this);
    }
}
