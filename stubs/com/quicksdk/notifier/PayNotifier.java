/*
 * Stand-in for the Quick channel SDK (a sign-in and billing service that is not served by any
 * registry): the members the adapter calls, enough for the game to run here. It signs a player in
 * with a local account, and its payments answer unpaid unless a test itself marks them paid.
 */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);
    void onFailed(String cpOrderID, String message, String trace);
    void onCancel(String cpOrderID);
}
