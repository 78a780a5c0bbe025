/*
 * Lazy singleton that holds at most one FloatView. showFloatView creates the view on its first
 * call and adds it to the content view of ContextProvider.context, on the start edge and
 * vertically centred. On every call it then makes the view visible and refreshes the red point.
 * hideFloatView only hides the view. onDestroy detaches the view and drops the reference, so the
 * next show builds a new view for whatever activity the context holds then.
 */
package com.belnotra.sysdk.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnotra.sysdk.common.java.ContextProvider;

/** Owns the float button shown over the game activity while a player is logged in. */
public class FloatViewManager {
    private static FloatViewManager instance;
    private FloatView floatView;

    public static FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public FloatView getFloatView() {
        return floatView;
    }

    public void showFloatView() {
        Activity activity = ContextProvider.context;
        // With no activity available, nothing is created or shown, and a later call tries again.
        if (activity == null) {
            return;
        }
        if (floatView == null) {
            floatView = new FloatView(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        floatView.setVisibility(View.VISIBLE);
        floatView.refreshNewInfo();
    }

    public void hideFloatView() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public void onDestroy(Context context) {
        // The view is removed from whatever parent it is attached to, if any, before the reference
        // is cleared.
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }
}
