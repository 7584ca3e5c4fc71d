/*
 * Stand-in for com.jude:easyrecyclerview (not served by any registry here): written from the app's
 * callers only. A RecyclerView adapter over a list of items, with row clicks, long clicks and a
 * load-more callback fired when the last row comes into view.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    private final List<T> items;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean moreStopped;
    private boolean loadingMore;

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public RecyclerArrayAdapter(Context context, T[] objects) {
        this(context, Arrays.asList(objects));
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        this.context = context;
        // A copy, so add and clear work even on a fixed-size or shared list.
        this.items = new ArrayList<>(objects);
    }

    /**
     * Makes the holder for one row; the row is bound later through BaseViewHolder.setData.
     */
    public abstract BaseViewHolder createItemHolder(ViewGroup parent);

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = createItemHolder(parent);
        RowClickListener rowListener = new RowClickListener(holder);
        holder.itemView.setOnClickListener(rowListener);
        holder.itemView.setOnLongClickListener(rowListener);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(items.get(position));
        // Reaching the last row asks for the next page, once until new rows arrive.
        if (position == items.size() - 1 && loadMoreListener != null && !moreStopped && !loadingMore) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void add(T item) {
        items.add(item);
        loadingMore = false;
        notifyItemInserted(items.size() - 1);
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            items.addAll(collection);
        }
        loadingMore = false;
        // Also reported when nothing was added, so a waiting refresh indicator still stops.
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * No further load-more calls until resumeMore: the list is complete.
     */
    public void stopMore() {
        moreStopped = true;
    }

    public void resumeMore() {
        moreStopped = false;
        loadingMore = false;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final class RowClickListener implements View.OnClickListener, View.OnLongClickListener {
        private final BaseViewHolder holder;

        RowClickListener(BaseViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int position = holder.getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = holder.getAdapterPosition();
            return itemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && itemLongClickListener.onItemLongClick(position);
        }
    }
}
