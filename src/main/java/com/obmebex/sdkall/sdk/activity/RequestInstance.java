/*
 * Eagerly created singleton. initApp copies the com_game_channel meta-data into Constants.channel,
 * which AllMainRequest sends as channel on every request, and getRequest returns QuickRequest's
 * instance for the given activity.
 */
package com.obmebex.sdkall.sdk.activity;

import android.app.Activity;
import android.app.Application;

import com.obmebex.sdkall.constants.Constants;
import com.obmebex.sdkall.frame.AllMainRequest;
import com.obmebex.sdkall.sdk.request.QuickRequest;
import com.obmebex.sdkall.utils.Utils;

/** The adapter's fixed entry: the framework gets the channel's request through it. */
public class RequestInstance {
    private static final RequestInstance instance = new RequestInstance();

    public static RequestInstance getInstance() {
        return instance;
    }

    public void initApp(Application application) {
        Constants.channel = Utils.getMetaData(application, "com_game_channel");
    }

    public AllMainRequest getRequest(Activity activity) {
        // Each call goes through QuickRequest.getInstance with the activity passed in.
        return QuickRequest.getInstance(activity);
    }
}
