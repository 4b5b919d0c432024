/*
 * A vertical layout of header, the subclass's view and footer, with both indicators starting at
 * height 0. onInterceptTouchEvent watches a drag past the touch slop; if the subclass says the
 * content is ready, it sets pulling and takes the rest of the gesture. onTouchEvent then sizes the
 * header or footer to half the finger distance and on release either opens it to threshold and
 * calls the listener, or collapses it. That direction can't start again until the matching
 * complete call collapses it.
 */
package com.dalvatix.lincom.view.refreshlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view with a header that a pull down reveals (refresh) and a footer that a pull up
 * reveals (load more). Pulled past the threshold and released, it calls the listener and stays
 * open until the matching complete call.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView header;
    private final TextView footer;
    /**
     * 60dp, e.g. 180 px at density 3, for both directions.
     */
    private final int threshold;
    private final int touchSlop;
    private OnRefreshListener<T> mRefreshListener;
    /**
     * Pull-up needs both pullLoadEnabled and hasMoreData; setHasMoreData(false) stops load-more
     * until it is set back.
     */
    private boolean pullLoadEnabled = true;
    private boolean hasMoreData = true;
    private boolean pullDownRefreshing;
    private boolean pullUpRefreshing;
    private float downY;
    /** 1 while the header is pulled, -1 while the footer is, 0 otherwise. */
    private int pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = createIndicator(context);
        footer = createIndicator(context);
        // Called from this constructor, so fields of the subclass are not yet assigned when
        // createRefreshableView runs.
        mRefreshableView = createRefreshableView(context);
        addView(header);
        // Height 0 with weight 1 makes the view fill what the indicators leave, so an opening
        // header shrinks it instead of pushing it off screen.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer);
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshView() {
        return mRefreshableView;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * The listener's owner calls this when done; until then pull-down stays blocked and the header
     * stays open.
     */
    public void onPullDownRefreshComplete() {
        pullDownRefreshing = false;
        show(header, 0, "");
    }

    public void onPullUpRefreshComplete() {
        pullUpRefreshing = false;
        show(footer, 0, "");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startPulling(event.getY() - downY);
                break;
        }
        // Returning true takes the rest of the gesture from the child, which gets a cancel.
        return pulling != 0;
    }

    private void startPulling(float dy) {
        // A refresh already running in a direction blocks a new pull that way.
        if (dy > touchSlop && !pullDownRefreshing && isReadyForPullDown()) {
            pulling = 1;
        } else if (dy < -touchSlop && pullLoadEnabled && hasMoreData && !pullUpRefreshing
                && isReadyForPullUp()) {
            pulling = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // pulling flips an upward drag to a positive height; e.g. footer with the finger 300 px up
        // gives 150, below a 180 px threshold, and a drag the wrong way gives 0.
        int height = (int) Math.max(0, pulling * (event.getY() - downY) / 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Touches the child didn't take land here, so pulling can also start in this
                // method.
                if (pulling == 0) {
                    startPulling(event.getY() - downY);
                }
                if (pulling == 1) {
                    show(header, height, height >= threshold ? "松开刷新" : "下拉刷新");
                } else if (pulling == -1) {
                    show(footer, height, height >= threshold ? "松开加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel counts like up, so a cancelled gesture past the threshold also starts a
                // refresh; the indicator stays open at threshold height.
                if (pulling == 1 && height >= threshold) {
                    pullDownRefreshing = true;
                    show(header, threshold, "正在刷新...");
                    if (mRefreshListener != null) {
                        mRefreshListener.onPullDownToRefresh(this);
                    }
                } else if (pulling == -1 && height >= threshold) {
                    pullUpRefreshing = true;
                    show(footer, threshold, "正在加载...");
                    if (mRefreshListener != null) {
                        mRefreshListener.onPullUpToRefresh(this);
                    }
                } else if (pulling == 1) {
                    show(header, 0, "");
                } else if (pulling == -1) {
                    show(footer, 0, "");
                }
                // Cleared so the next gesture starts unpulled.
                pulling = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.parseColor("#999999"));
        // Height 0 keeps the indicator hidden until show gives it a height.
        indicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return indicator;
    }

    private void show(TextView indicator, int height, String text) {
        indicator.setText(text);
        // The existing LayoutParams are changed in place, so requestLayout is what applies the new
        // height.
        indicator.getLayoutParams().height = height;
        indicator.requestLayout();
    }
}
