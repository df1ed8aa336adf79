/*
 * Keeps a list of items for a RecyclerView, inflates one layout per view type, and passes each
 * bind to a subclass's bindItem with a holder that caches its view lookups. The view type is used
 * directly as an index into layoutIds, so getItemViewType must only return valid indices. Clicks
 * go through bindClick, which forwards the item, the adapter's live list and the position to the
 * single listener set on the adapter.
 */
package com.renlaza.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaza.news.engine.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed by view type; a type equal to or past the array length throws
     * ArrayIndexOutOfBoundsException when a holder is created.
     */
    private int[] layoutIds;
    /**
     * Held by reference, not copied: addItems appends to the list the constructor received until
     * clearItems swaps in a new one.
     */
    private List<T> items;
    private boolean pendingUpdate = false;

    Context context;

    public BaseRecyclerAdapter(Context context, int[] layoutIds, List<T> items) {
        this.context = context;
        this.layoutIds = layoutIds;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, layoutIds[viewType], null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // bindItem gets holder.getAdapterPosition() rather than the position argument; NewsAdapter
        // compares it against 0 to pick the header row.
        bindItem((ItemViewHolder) holder, getItem(position), holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected T getItem(int position) {
        return items.get(position);
    }

    public void addItems(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Assigns a fresh ArrayList instead of clearing, so a list passed to the constructor keeps its
     * old contents and later addItems calls fill the new list.
     */
    public void clearItems() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Non-static so it can reach the adapter's context, items and listener.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private SparseArray<View> views;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            views = new SparseArray<>();
        }

        /**
         * Searches with findViewById once per id and caches the result; a missing id caches null,
         * which looks like a miss, so it is searched again on every call. The return type is
         * whatever the caller assigns to, through an unchecked cast, so a wrong type fails with
         * ClassCastException at the call site.
         */
        public <T extends View> T findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }

        public ItemViewHolder setText(int id, String text) {
            ((TextView) findView(id)).setText(text);
            return this;
        }

        public ItemViewHolder setImage(int id, String url, int placeholder) {
            ImageView view = findView(id);
            ImageLoader.load(context, url).placeholder(placeholder).into(view);
            return this;
        }

        /**
         * Replaces any listener the row already had and captures item and position at bind time,
         * while listener and items are read at click time, so a listener set after binding still
         * receives clicks.
         */
        public ItemViewHolder bindClick(final T item, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item, items, position);
                    }
                }
            });
            return this;
        }
    }

    private ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public abstract void bindItem(ItemViewHolder holder, T item, int position);

    public interface ItemClickListener<T> {
        void onItemClick(T t, List dataSet, int position);
    }
}
