// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (not served by any registry):
// a small working pull-to-refresh. Dragging a pullable view down by PULL_DISTANCE_DP while
// it is scrolled to its top starts a refresh: the listener is told and a thin bar shows at
// the top of this layout until setRefreshComplete() or setRefreshing(false).
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private static final int PULL_DISTANCE_DP = 64;
    private static final int BAR_HEIGHT_DP = 4;
    private static final int DEFAULT_BAR_COLOR = 0xFF33B5E5;

    private final float pullDistance;
    private final View bar;
    private final DefaultHeaderTransformer headerTransformer;

    private View[] pullableViews = new View[0];
    private OnRefreshListener listener;
    private boolean refreshing;

    // The gesture in progress: the pullable view touched, where the touch began, and whether
    // this gesture has already started a refresh.
    private View touchedView;
    private float downY;
    private boolean pulled;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pullDistance = PULL_DISTANCE_DP * density;

        bar = new View(context);
        bar.setBackgroundColor(DEFAULT_BAR_COLOR);
        bar.setVisibility(GONE);
        // Raised so it draws above the children that the layout file adds after it.
        bar.setTranslationZ(density);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.round(BAR_HEIGHT_DP * density), Gravity.TOP));
        headerTransformer = new DefaultHeaderTransformer(bar);
    }

    void setPullable(View[] views, OnRefreshListener listener) {
        this.pullableViews = views;
        this.listener = listener;
    }

    public DefaultHeaderTransformer getHeaderTransformer() {
        return headerTransformer;
    }

    /** Shows or hides the refresh bar; it never calls the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        bar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    // The gesture is followed here rather than in onInterceptTouchEvent, since a list that
    // starts scrolling asks its parents not to intercept.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            endGesture();
        }
        if (pulled) {
            // This gesture started a refresh: the rest of it is not passed to the children.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                endGesture();
            }
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            touchedView = refreshing ? null : pullableViewAt(ev.getX(), ev.getY());
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE && touchedView != null && !refreshing) {
            if (!isAtTop(touchedView)) {
                // The pull is measured from where the view reached its top.
                downY = ev.getY();
            } else if (ev.getY() - downY > pullDistance) {
                startPull(ev);
                return true;
            }
        }
        boolean handled = super.dispatchTouchEvent(ev);
        boolean tracking = touchedView != null;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endGesture();
        }
        // Asking for the rest of the gesture even when no child took it (e.g. a plain empty view).
        return handled || tracking;
    }

    private void startPull(MotionEvent ev) {
        pulled = true;
        // The children lose the gesture, so a list does not take the pull as a scroll or a tap.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        setRefreshing(true);
        if (listener != null) {
            listener.onRefreshStarted(touchedView);
        }
    }

    private void endGesture() {
        touchedView = null;
        pulled = false;
    }

    private View pullableViewAt(float x, float y) {
        Rect rect = new Rect();
        for (View view : pullableViews) {
            if (view == null || !view.isShown()) {
                continue;
            }
            rect.set(0, 0, view.getWidth(), view.getHeight());
            try {
                offsetDescendantRectToMyCoords(view, rect);
            } catch (IllegalArgumentException notInThisLayout) {
                continue;
            }
            if (rect.contains((int) x, (int) y)) {
                return view;
            }
        }
        return null;
    }

    private static boolean isAtTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return !view.canScrollVertically(-1);
    }
}
