/*
 * Turns vertical drags into pull-to-refresh and pull-up-to-load gestures. onTouchEvent records
 * where a press began and, while the list sits at its top, stretches the header to half the drag
 * distance. On release it either starts a refresh or collapses the header, and it may then ask for
 * more items if the list sits at its bottom. The refreshing flag blocks new pulls until
 * stopRefresh clears it, and every event still reaches ListView so ordinary scrolling keeps
 * working.
 */
package com.bradedex.voltmemomobile.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull to refresh. A header row always sits at position 0 (so item i of the
 * adapter is at list position i + 1); it is empty until the list is pulled down at its top.
 * Released past the threshold, the listener's onRefresh is called and the header stays open
 * until stopRefresh().
 */
public class XListView extends ListView {
    /**
     * Header height in dp that a pull must reach to trigger a refresh; the constructor converts it
     * to pixels once.
     */
    private static final int THRESHOLD_DP = 60;

    private final TextView header;
    private final int threshold;
    private XListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean refreshing = false;
    /**
     * Y of the current press, or -1 while no press is tracked; release and cancel reset it.
     */
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // E.g. at density 2.0 the threshold is 120 px, so a 240 px finger drag is needed, because
        // pull distances are halved below.
        threshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // The header starts at zero height, so it takes no space until a pull opens it.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        // While a refresh runs, the open header is left for stopRefresh to close.
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    /**
     * True only when row 0 is visible and not scrolled above the top padding; an empty list counts
     * as at the top.
     */
    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        return getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down starts the pull from this point, so the first move
                // gives a pull of zero.
                if (downY < 0) {
                    downY = ev.getY();
                }
                // Halving adds resistance: a 100 px drag opens the header 50 px, and an upward
                // drag gives a negative value that never opens it.
                int pull = (int) (ev.getY() - downY) / 2;
                if (pullRefreshEnabled && !refreshing && pull > 0 && atTop()) {
                    setHeaderHeight(pull);
                    header.setText(pull >= threshold ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Negative values mean an upward drag; with no tracked press the distance is zero,
                // so nothing fires.
                int distance = downY < 0 ? 0 : (int) (ev.getY() - downY) / 2;
                downY = -1;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnabled && !refreshing
                        && distance >= threshold && atTop()) {
                    refreshing = true;
                    setHeaderHeight(threshold);
                    header.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    // Not a refresh: the header collapses. An upward drag of at least the
                    // threshold, ended at the last row, asks the listener for more items.
                    setHeaderHeight(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullLoadEnabled
                            && distance <= -threshold && atBottom() && listener != null) {
                        listener.onLoadMore();
                    }
                }
                break;
        }
        // Passing every event to ListView keeps scrolling and item clicks working during a pull.
        return super.onTouchEvent(ev);
    }
}
