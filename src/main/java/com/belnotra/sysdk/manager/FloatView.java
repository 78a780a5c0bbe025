/*
 * Float button placed over the game: a 48 dp icon with an 8 dp red dot in its top-end corner.
 * Touches are handled in onTouchEvent. On down it records the finger and view positions, on move
 * it drags the view once the finger has gone past the system touch slop, and on up it opens the
 * float home dialog only when no drag happened. refreshNewInfo fetches a RedPointNewEntity and
 * shows the dot when hasNewInfo is true. setNewVoucherIdValue changes the cached entity and
 * recomputes the dot.
 */
package com.belnotra.sysdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnotra.sysdk.entity.RedPointNewEntity;
import com.belnotra.sysdk.http.FloatRedPointManager;
import com.belnotra.sysdk.utils.DialogUtils;
import com.belnotra.sysdk.utils.ResourceUtils;
import com.belnotra.sysdk.utils.ScreenUtils;

/** Draggable float button over the game; a tap opens the user centre, a red point marks news. */
@SuppressLint("ViewConstructor")
public class FloatView extends FrameLayout {
    private final Activity activity;
    private final View redPoint;
    private final int touchSlop;
    private RedPointNewEntity redPointEntity;
    /**
     * Raw screen coordinates and the view's position at ACTION_DOWN. Each drag position is an
     * offset from these values, not from the previous move event.
     */
    private float downRawX, downRawY, downX, downY;
    /**
     * Once set, it stays set until the next down, so dragging back near the start point still
     * counts as a drag and not a tap.
     */
    private boolean moved;

    public FloatView(Activity activity) {
        super(activity);
        this.activity = activity;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        int size = ScreenUtils.dp2px(activity, 48f);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(ResourceUtils.getDrawableId(activity, "mw_ic_float"));
        addView(icon, new LayoutParams(size, size));
        redPoint = new View(activity);
        redPoint.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mw_shape_red_point"));
        int dot = ScreenUtils.dp2px(activity, 8f);
        addView(redPoint, new LayoutParams(dot, dot, Gravity.END | Gravity.TOP));
        redPoint.setVisibility(GONE);
    }

    public RedPointNewEntity getRedPointEntity() {
        return redPointEntity;
    }

    /** Asks the server for news and shows the red point accordingly. */
    public void refreshNewInfo() {
        FloatRedPointManager.getNewInfo(entity -> {
            redPointEntity = entity;
            handleNewInfoUI();
        });
    }

    public void handleNewInfoUI() {
        // A null entity, which is the case before the first fetch returns, hides the dot.
        redPoint.setVisibility(redPointEntity != null && redPointEntity.hasNewInfo() ? VISIBLE : GONE);
    }

    public void setNewVoucherIdValue(int id) {
        if (redPointEntity != null) {
            // If no entity has been fetched yet, the id is dropped, but the dot is still
            // recomputed.
            redPointEntity.setNew_voucher_id(id);
        }
        handleNewInfoUI();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Example with a slop of 16 px: a 10 px wobble leaves the view in place and the
                // touch still counts as a tap, while a 30 px move sets moved and places the view
                // at downX + 30.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    setX(downX + dx);
                    setY(downY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // Only a tap opens the dialog; a drag ends the gesture without any action.
                    DialogUtils.INSTANCE.showFloatHomeDialog(activity);
                }
                return true;
            default:
                // Other actions, such as cancel, go to FrameLayout, and moved keeps its value
                // until the next down.
                return super.onTouchEvent(event);
        }
    }
}
