// Stand-in for the pull-to-refresh wrapper around the etsy StaggeredGridView
// (com.handmark.pulltorefresh.library.PullToRefreshStaggeredView). The grid is made from the same
// AttributeSet, so the grid attributes in the layout (app:column_count, app:item_margin, ...) apply
// to it; it gets its own generated id instead of the wrapper's.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;

public class PullToRefreshStaggeredView extends PullToRefreshBase<StaggeredGridView> {

    public PullToRefreshStaggeredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        StaggeredGridView grid = new StaggeredGridView(context, attrs);
        grid.setId(View.generateViewId());
        return grid;
    }

    @Override
    protected boolean isReadyForPull() {
        StaggeredGridView grid = getRefreshableView();
        if (grid.getChildCount() == 0) {
            return true;
        }
        return grid.getFirstVisiblePosition() == 0
                && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
    }
}
