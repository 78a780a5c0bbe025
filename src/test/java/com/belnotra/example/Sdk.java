package com.belnotra.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.sysdk.main.BelnoTraGame;
import com.belnotra.sysdk.ui.base.BaseDialog;
import com.game.t11.bt2.Screens;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** Runs the library's example as a player would, against the stand-in platform server. */
final class Sdk {
    private Sdk() {
    }

    static PlatformServer server() throws Exception {
        PlatformServer server = new PlatformServer(PlatformServer.PORT);
        // Registers the example's app id and key, so init against this server is accepted.
        server.addApp(ExampleActivity.APP_ID, ExampleActivity.CLIENT_KEY, "Example");
        return server;
    }

    static ExampleActivity example() {
        // the library leaves some of its database helpers open; their close warnings would bury the screens printed
        dalvik.system.CloseGuard.setEnabled(false);
        return Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    /** The player grants storage and phone permissions. */
    static void grantPermissions(Activity activity) {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Presses the example's button with this text. */
    static void press(ExampleActivity activity, String text) {
        // The example's buttons are siblings of its status text, so they are found in its parent.
        android.view.ViewGroup layout = (android.view.ViewGroup) activity.status.getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                child.performClick();
                Screens.idle(0);
                return;
            }
        }
        // An unknown text fails at once instead of pressing nothing.
        throw new AssertionError("no button " + text);
    }

    /** The SDK dialog of this class shown now, printed; null when none shows. */
    static BaseDialog shown(Activity activity, String dialogClass) {
        Screens.idle(0);
        BaseDialog dialog = find(activity, dialogClass);
        if (dialog != null) {
            System.out.println("[" + dialogClass + "] " + Screens.texts(dialog.getDialog().getWindow().getDecorView()));
        }
        return dialog;
    }

    private static BaseDialog find(Activity activity, String dialogClass) {
        // Dialogs are found by fragment tag, which is their class name.
        Fragment f = activity.getFragmentManager().findFragmentByTag(dialogClass);
        // Counts only while the fragment is added and its dialog is on screen, so a dismissed one
        // reads as absent.
        boolean showing = f != null && f.isAdded() && ((BaseDialog) f).getDialog() != null && ((BaseDialog) f).getDialog().isShowing();
        return showing ? (BaseDialog) f : null;
    }

    /** Waits for the dialog, as answers from the server arrive. */
    static BaseDialog await(Activity activity, String dialogClass) throws InterruptedException {
        if (!Screens.await(() -> find(activity, dialogClass) != null)) {
            throw new AssertionError(dialogClass + " did not show");
        }
        return shown(activity, dialogClass);
    }

    static void type(BaseDialog dialog, String id, String text) {
        ((TextView) dialog.findView(id)).setText(text);
    }

    static void tap(BaseDialog dialog, String id) {
        // Same 700 ms spacing before each tap as taps on activity views.
        Screens.idle(700);
        dialog.findView(id).performClick();
        Screens.idle(0);
    }

    /** Init, agreeing to the privacy policy the first time. */
    static void init(ExampleActivity example) throws Exception {
        press(example, "Init");
        // Init always waits for the privacy dialog and confirms it.
        tap(await(example, "UserPrivateAgreementDialog"), "mw_tv_confirm");
        assertTrue(status(example, "init success"));
    }

    /** Fills the login dialog, accepts the agreements and logs in. */
    static void logIn(BaseDialog login, String username, String password) {
        type(login, "mw_et_username", username);
        type(login, "mw_et_pwd", password);
        ((CheckBox) login.findView("mw_checkbox")).setChecked(true);
        tap(login, "mw_tv_login");
    }

    /** The sub-account step that ends every login: the first sub-account enters the game. */
    static void enterWithSubAccount(ExampleActivity example, String username) throws Exception {
        ListView list = await(example, "SmallUsernameDialog").findView("mw_lv_small_username");
        // The first sub-account is the one taken into the game.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(status(example, "login success: " + username));
        assertTrue(BelnoTraGame.isLogin());
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return Screens.await(condition);
    }

    static boolean status(ExampleActivity activity, String text) throws InterruptedException {
        return Screens.await(() -> activity.status.getText().toString().equals(text));
    }
}
