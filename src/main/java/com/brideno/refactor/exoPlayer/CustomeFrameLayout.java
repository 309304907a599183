package com.brideno.refactor.exoPlayer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.brideno.core.R;

/**
 * Frame that takes over downward drags started on the player for drag-to-dismiss and reports
 * them to one listener.
 */
public class CustomeFrameLayout extends FrameLayout {
    private ScrollingListener listener;
    private float startY;
    private float lastY;
    private boolean dragging = false;
    private boolean onPlayerArea = false;
    /**
     * Scaled for screen density, in pixels. Smaller moves are left to the children as taps or
     * their own gestures.
     */
    private final int touchSlop;

    public CustomeFrameLayout(Context context) {
        this(context, null);
    }

    public CustomeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces any listener set before.
     */
    public void addListener(ScrollingListener listener) {
        this.listener = listener;
    }

    public void removeLitener() {
        this.listener = null;
        // Also ends any drag in progress, so a listener set later never gets the rest of an old
        // drag.
        dragging = false;
    }

    /**
     * A drag is taken from the children only when it goes down by more than the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates, so the distances stay right even if this frame moves during
                // the drag.
                startY = ev.getRawY();
                lastY = startY;
                dragging = false;
                onPlayerArea = isOnPlayerArea(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts, and only from a drag that began on the player.
                // Example: with a slop of 24 px, a 30 px drop is taken; a 30 px rise is never
                // taken.
                if (onPlayerArea && ev.getRawY() - startY > touchSlop) {
                    dragging = true;
                    // The first dY counts from where the drag was taken, not from the touch-down.
                    lastY = ev.getRawY();
                    // Returning true sends the child a cancel and routes the rest of the gesture
                    // to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Drags start on the player (thumbnailLayout), so the details below keep their own scrolling.
     * Without that view the whole frame counts.
     */
    private boolean isOnPlayerArea(MotionEvent ev) {
        View player = findViewById(R.id.thumbnailLayout);
        if (player == null) {
            return true;
        }
        Rect bounds = new Rect();
        // The visible rect is in screen space, like getRawX/getRawY.
        player.getGlobalVisibleRect(bounds);
        return bounds.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || !dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                // y turns negative if the finger goes back above its start. The sign of dY gives
                // the direction.
                listener.onScrollToY(y - startY, y - lastY);
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                listener.onUp();
                return true;
            default:
                // Other pointer actions are still consumed while dragging, so the gesture stays
                // with this frame.
                return true;
        }
    }

    public interface ScrollingListener {
        /**
         * @param y  distance dragged since the finger went down
         * @param dY change since the previous report
         */
        void onScrollToY(float y, float dY);

        void onUp();
    }
}
