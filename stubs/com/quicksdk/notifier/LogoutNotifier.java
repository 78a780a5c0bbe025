/*
 * Stand-in for the Quick channel SDK (a sign-in and billing service that is not served by any
 * registry): the members the adapter calls, enough for the game to run here. It signs a player in
 * with a local account, and its payments answer unpaid unless a test itself marks them paid.
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
