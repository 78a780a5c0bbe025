/* Stand-in for the Quick channel SDK, not served by any registry (see QuickSDK.java). */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** Billing stand-in: an order stays unpaid unless a test's own call marks payments paid. */
public class Payment {
    private static final Payment instance = new Payment();
    private static int nextOrder = 1;
    private boolean paid;

    public static Payment getInstance() { return instance; }

    /** For tests only: whether the next payments are paid. */
    public void setPaid(boolean paid) { this.paid = paid; }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        Log.d(QuickSDK.TAG, "pay " + order + " role " + role);
        if (paid) {
            QuickSDK.getInstance().payNotifier.onSuccess("QK" + nextOrder++, order.getCpOrderID(), order.getExtrasParams());
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), "unpaid", "");
        }
    }
}
