package com.belnotra.example;

import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.http.RetrofitClient;
import com.belnotra.sysdk.main.BelnoTraGame;
import com.belnotra.sysdk.manager.FloatView;
import com.belnotra.sysdk.manager.FloatViewManager;
import com.belnotra.sysdk.ui.base.BaseDialog;
import com.belnotra.sysdk.ui.pay.PayDialogActivity;
import com.game.t11.bt2.Screens;

import org.robolectric.shadows.ShadowToast;

/** A player logged in through the example, using the user centre from the float button. */
final class UserCentre {
    final ExampleActivity example;
    /**
     * Init runs once per UserCentre, so a later logIn in the same test skips it and the agreement
     * is only answered the first time.
     */
    private boolean initialised;

    UserCentre(ExampleActivity example) {
        this.example = example;
    }

    /** A fresh start: no user, no float button of an earlier activity. */
    static ExampleActivity start() {
        // FloatViewManager is a single shared instance, so without this a float view and a
        // logged-in user from an earlier test would carry over.
        BelnoTraGame.logout();
        FloatViewManager.getInstance().onDestroy(null);
        return Sdk.example();
    }

    /** Init (agreeing the first time), then log in with a password and enter with the first sub-account. */
    void logIn(String username, String password) throws Exception {
        if (!initialised) {
            initialised = true;
            Sdk.init(example);
        }
        Sdk.press(example, "Login");
        Sdk.logIn(Sdk.await(example, "LoginDialog"), username, password);
        Sdk.await(example, "SmallUsernameDialog");
        // Keeps the red-point entity from before entering, or null if there is no float view yet.
        // The wait below compares by reference, so it passes only once a new entity object has
        // been set after entering.
        Object redPoints = floatView() == null ? null : floatView().getRedPointEntity();
        Sdk.enterWithSubAccount(example, username);
        assertTrue(Sdk.await(() -> floatView().getRedPointEntity() != redPoints));
    }

    /** Recharges 1, 2 … count yuan of platform coins through the SDK's pay route, each order left unpaid. */
    static void recharge(int count) throws Exception {
        for (int yuan = 1; yuan <= count; yuan++) {
            // Orders are for "1.0", "2.0" … yuan, and each must come back with status 1. It needs
            // a logged-in user and a chosen sub-account for the two ids, so call it after logIn.
            assertTrue(RetrofitClient.INSTANCE.getApi().platCoinPay(yuan + ".0", String.valueOf(yuan), "0", PayDialogActivity.PAY_TYPE_WECHAT, "", "",
                    UserHelper.getUserInfo().getUid(), UserHelper.getSmallUserInfo().getApp_uid()).execute().body().getStatus() == 1);
        }
    }

    FloatView floatView() {
        return FloatViewManager.getInstance().getFloatView();
    }

    /** Taps the float button (a touch without moving) and returns the user centre's home. */
    BaseDialog home() throws Exception {
        Screens.idle(700);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, with no move in between, so the view takes it
        // as a tap and not a drag.
        floatView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floatView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        return Sdk.await(example, "FloatHomeDialog");
    }

    /** Taps the view and waits for the dialog it opens. */
    BaseDialog open(BaseDialog from, String id, String dialogClass) throws Exception {
        Sdk.tap(from, id);
        return Sdk.await(example, dialogClass);
    }

    /** From home, its entry to a page. */
    BaseDialog page(String entry, String dialogClass) throws Exception {
        return open(home(), entry, dialogClass);
    }

    static String text(BaseDialog dialog, String id) {
        return ((TextView) dialog.findView(id)).getText().toString();
    }

    static String text(View row, String id) {
        return ((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()))).getText().toString();
    }

    static boolean shows(BaseDialog dialog, String id) {
        return dialog.findView(id).getVisibility() == View.VISIBLE;
    }

    /** Row i of the dialog's list, as its adapter makes it. */
    static View row(BaseDialog dialog, int i) {
        ListView list = dialog.findView("mw_listView");
        // Adapter positions count header views, so row i is offset by the header count. rows()
        // likewise leaves out headers and footers.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static int rows(BaseDialog dialog) {
        ListView list = dialog.findView("mw_listView");
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls the dialog's list to its end, where it asks for the next page. */
    static void loadMore(BaseDialog dialog) {
        com.belnotra.sysdk.widget.LoadMoreListView list = dialog.findView("mw_listView");
        // Selecting the second-to-last position and laying the list out again brings its end into
        // view. The idle scroll state then triggers the list's check for the next page.
        list.setSelection(list.getCount() - 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The footer's text of the dialog's paged list. */
    static String footer(BaseDialog dialog) {
        TextView text = footerText(dialog);
        // A hidden footer reads as "", so a test can assert that no message shows.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    static TextView footerText(BaseDialog dialog) {
        ListView list = dialog.findView("mw_listView");
        // The footer is the adapter's last view, and its text is that view's first child.
        return (TextView) ((android.view.ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    static int drawable(String name) {
        android.content.res.Resources res = org.robolectric.RuntimeEnvironment.getApplication().getResources();
        return res.getIdentifier(name, "drawable", org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
    }

    static int background(View view) {
        // The resource id the background was created from, to compare with drawable(name).
        return org.robolectric.Shadows.shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Just enough package info for the shadow package manager to report the app as installed.
     */
    static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    static boolean toast(String text) throws InterruptedException {
        // Only the latest toast counts, so an older toast with the same text does not satisfy the
        // wait once another has shown.
        return Sdk.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    String clipboard() {
        // String.valueOf turns an empty clipboard into "null", so a startsWith check fails instead
        // of throwing.
        return String.valueOf(((ClipboardManager) example.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
    }
}
