/*
 * Drives paging for a list laid out by a LinearLayoutManager. On every scroll it tells the
 * subclass whether the list can scroll at all. When a downward scroll reaches the last item, it
 * asks the subclass to load more, unless the subclass reports a load in progress or the last page.
 * Scroll-state changes are passed straight to the subclass.
 */
package com.pritanor.android.smartechappinbox.views.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public abstract class PaginationListener extends RecyclerView.OnScrollListener {

    private static final int PAGE_SIZE = 10;

    public static final int PAGE_START = 1;

    private final LinearLayoutManager layoutManager;

    public abstract boolean isLastPage();
    public abstract boolean isLoading();
    public abstract void loadMoreItems();
    public abstract void onScrollStateChangedRecyclerView(RecyclerView recyclerView, int newState);

    public PaginationListener(LinearLayoutManager layoutManager) {
        Intrinsics.checkNotNullParameter(layoutManager, "layoutManager");
        this.layoutManager = layoutManager;
    }

    public abstract void isRecyclerViewScrollable(boolean recyclerViewScrollable);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onScrollStateChanged(recyclerView, newState);

        onScrollStateChangedRecyclerView(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // If the list cannot scroll in either direction, all items fit on screen.
        if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
            isRecyclerViewScrollable(false);
        } else {
            isRecyclerViewScrollable(true);
        }

        // Load the next page once the end of the list is reached while scrolling down
        if (!isLoading() && !isLastPage() && dy > 0) {
            // With 5 visible children, the first at position 15, and 20 items in total, 5 + 15 >=
            // 20, so the next page loads. findFirstVisibleItemPosition gives -1 when nothing is
            // laid out, and the second test skips that case.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems();
            }
        }
    }
}
