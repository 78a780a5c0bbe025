/* Stand-in for the Quick channel SDK, not served by any registry (see QuickSDK.java). */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/** Signs the player in with a local account and a fresh token each time. */
public class User {
    private static final User instance = new User();
    private static int nextUid = 10001;
    private UserInfo current;

    public static User getInstance() { return instance; }

    public void login(Activity activity) {
        // Succeeds at once here; the Quick SDK opens the channel's login first.
        current = new UserInfo(String.valueOf(nextUid++), "player", UUID.randomUUID().toString());
        Log.d(QuickSDK.TAG, "login " + current.getUID());
        QuickSDK.getInstance().loginNotifier.onSuccess(current);
    }

    public void logout(Activity activity) {
        if (current == null) {
            QuickSDK.getInstance().logoutNotifier.onFailed("not logged in", "");
            return;
        }
        Log.d(QuickSDK.TAG, "logout " + current.getUID());
        current = null;
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreateRole) {
        Log.d(QuickSDK.TAG, "setGameRoleInfo create=" + isCreateRole + " " + role);
    }
}
