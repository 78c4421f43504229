/*
 * RecyclerView calls onScrolled after each scroll. The listener reads the item count and the last
 * visible position from the layout manager it was given. Between calls it keeps the page last
 * asked for, the item count at that request, and whether that request is still waiting for items.
 */
package com.daltatix.VFitCi.utility;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when a downward scroll brings the last visible item
 * within VISIBLE_THRESHOLD items of the end of the list. It asks once per page: the next request
 * waits until the list has grown.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // How many items may still be below the last visible one when the next page is asked for.
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    /**
     * The first request asks for page 2, so page 1 is taken to be loaded already.
     */
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only scrolling down can reach the end. A listener whose layout manager is no longer the
        // list's one stays silent.
        if (dy <= 0 || recyclerView.getLayoutManager() != layoutManager) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount == 0) {
            return;
        }
        // Any growth past the count at the last request ends the wait, whatever the number of new
        // items.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Example: with 20 items and item 15 last visible, 15 + 5 >= 20, so the next page is asked
        // for.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            previousTotalItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int page);
}
