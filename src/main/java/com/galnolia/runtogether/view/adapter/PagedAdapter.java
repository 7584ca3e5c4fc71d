/*
 * Subclasses implement only requestPage, which must request the current page and lead back to
 * onListLoaded. A refresh and a load-more differ only in how they set page before calling it.
 */
package com.galnolia.runtogether.view.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galnolia.runtogether.callback.ListCallback;

import java.util.List;

/**
 * A list loaded page by page through requestPage(). A pull reloads from the first page; reaching
 * the last row loads the next page; an empty page ends loading more.
 */
public abstract class PagedAdapter<T> extends RecyclerArrayAdapter<T>
        implements ListCallback<T>, SwipeRefreshLayout.OnRefreshListener,
        RecyclerArrayAdapter.OnLoadMoreListener {
    /**
     * The last page asked for; pages count from 1.
     */
    int page;

    PagedAdapter(Context context) {
        super(context);
    }

    public void refreshData() {
        page = 1;
        // Re-enables loading more, which an earlier empty page may have stopped.
        resumeMore();
        requestPage();
    }

    abstract void requestPage();

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request, so requestPage reads the number of the page it should
        // fetch.
        page++;
        requestPage();
    }

    @Override
    public void onListLoaded(List<T> items) {
        // Page 1 replaces the list, so pulling to refresh does not duplicate rows; later pages are
        // appended.
        if (page == 1) {
            clear();
        }
        if (items == null || items.isEmpty()) {
            stopMore();
        } else {
            addAll(items);
        }
    }
}
