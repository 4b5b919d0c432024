/*
 * Supplies a plain ListView to PullToRefreshBase and answers its two questions: whether the list
 * is scrolled fully to the top, so a pull-down may start, or fully to the bottom, so a pull-up may
 * start.
 */
package com.dalvatix.lincom.view.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView.
 */
public class PullToRefreshList extends PullToRefreshBase<ListView> {

    public PullToRefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshView();
        // && binds tighter than ||, so an empty list is always ready. Otherwise the first item
        // must be on screen with its top not above the top padding.
        return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshView();
        int count = list.getChildCount();
        // Mirror of the top check. With height 810 and bottom padding 10 the limit is 800, so a
        // last child ending at 800 is ready and one ending at 801 is not.
        return count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
