/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), written for this project.
 * A vertical LinearLayout that holds a small header text and the refreshable view. When the view is
 * ready for a pull (e.g. a list scrolled to its top) and the user drags down past a threshold and
 * lifts the finger, the listener's onRefresh is called once; the view then stays "refreshing" until
 * onRefreshComplete(). Touches that are not such a pull go to the refreshable view unchanged.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel is divided by this to get the pull distance. */
    private static final float FRICTION = 2f;
    private static final int THRESHOLD_DP = 80;

    private final TextView header;
    private final T refreshableView;
    private final int touchSlop;
    private final float density;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean pulling;
    private float downX;
    private float downY;
    private float pull;

    public PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;

        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Called once from the constructor; may use only the context. */
    protected abstract T createRefreshableView(Context context);

    /** True when a downward drag should start a pull (e.g. the content is at its top). */
    protected abstract boolean isReadyForPull();

    protected final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    startPullIfNeeded(ev);
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when no child took the touch.
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !startPullIfNeeded(ev)) {
                    return true;
                }
                pull = Math.max(0f, (ev.getY() - downY) / FRICTION);
                showHeader(pull >= threshold() ? "Release to refresh" : "Pull to refresh", (int) pull, 0);
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling && pull >= threshold()) {
                    startRefreshing();
                } else {
                    header.setVisibility(GONE);
                }
                pulling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                header.setVisibility(GONE);
                pulling = false;
                return true;
            default:
                return pulling;
        }
    }

    private boolean startPullIfNeeded(MotionEvent ev) {
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (dy > touchSlop && dy > Math.abs(dx) && isReadyForPull()) {
            pulling = true;
            pull = 0f;
            downY = ev.getY();
        }
        return pulling;
    }

    private float threshold() {
        float t = THRESHOLD_DP * density;
        if (getHeight() > 0) {
            t = Math.min(t, getHeight() / 3f);
        }
        return t;
    }

    private void showHeader(String text, int height, int padding) {
        header.setText(text);
        header.setPadding(0, padding, 0, padding);
        header.getLayoutParams().height = height;
        header.setVisibility(VISIBLE);
        header.requestLayout();
    }

    private void startRefreshing() {
        refreshing = true;
        showHeader("Refreshing\u2026", LayoutParams.WRAP_CONTENT, (int) (12 * density));
        if (listener != null) {
            listener.onRefresh(this);
        }
    }
}
