// Small replacement for the XRecyclerView library, written from the app's calls: loads more at its end, refreshes when pulled down at its top.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Unlike the library, which wraps the adapter with a pull-down refresh header and a load-more
 * footer, this stub adds no views and shows no progress; a refresh fires only on release after a
 * pull of more than 60 dp at the top.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingData;
    private boolean noMore;
    private float lastY = -1;
    private float pulled;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingData = false;
    }

    public void noMoreLoading() {
        loadingData = false;
        noMore = true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager layoutManager = getLayoutManager();
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loadingData || noMore
                || refreshing || layoutManager == null || getChildCount() == 0) {
            return;
        }
        int last = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (last >= layoutManager.getItemCount() - 1 && layoutManager.getItemCount() > getChildCount()) {
            loadingData = true;
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                pulled = canScrollVertically(-1) ? 0 : Math.max(0, pulled + y - (lastY == -1 ? y : lastY));
                lastY = y;
                break;
            default:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnabled && !refreshing
                        && loadingListener != null && pulled > 60 * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    noMore = false;
                    loadingListener.onRefresh();
                }
                lastY = -1;
                pulled = 0;
        }
        return super.dispatchTouchEvent(event);
    }
}
