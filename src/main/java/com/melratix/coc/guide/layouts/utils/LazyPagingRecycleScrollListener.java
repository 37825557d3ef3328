/*
 * Watches a RecyclerView driven by a LinearLayoutManager to trigger paging near the end of the
 * list and to hide or show some controls according to how far the user scrolls. Each onScrolled
 * call first checks for more data (downward scrolls only), then checks the hide/show distance,
 * then adds the scroll delta to that distance. Subclasses supply onLoadMore, onHide and onShow,
 * and call setLoaded once a page has arrived.
 */
package com.melratix.coc.guide.layouts.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LazyPagingRecycleScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    /**
     * Item count recorded when the last load finished; loading clears only once the adapter grows
     * past it.
     */
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    int maxPage = 0;
    /**
     * Set to true on each load trigger and never reset in this class.
     */
    public Boolean isLoadAvaiable = false;
    LinearLayoutManager layoutManager;
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;


    public LazyPagingRecycleScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // Starting with loading true and previousTotal 0 means the first downward scroll over
            // a non-empty list clears loading.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example with threshold 5: total 40, 10 visible, first visible 26 gives 30 <= 31, so
            // a load fires; loading turns true again to block repeats until the count grows.
            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem
                    + visibleThreshold)

                    ) {
                // End has been reached
                loading = true;
                isLoadAvaiable = true;
                onLoadMore();
            }
        }

        // scrolledDistance only grows in the direction that would flip the state, so more than 20
        // px down while visible hides, and more than 20 px up while hidden shows; each flip resets
        // it to 0.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }


    public abstract void onLoadMore();

    /**
     * Clears loading without touching previousTotal.
     */
    public void setLoaded() {
        loading = false;
    }

    public abstract void onHide();

    public abstract void onShow();
}
