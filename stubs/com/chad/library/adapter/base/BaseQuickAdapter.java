/*
 * Stand-in for BaseRecyclerViewAdapterHelper's adapter (com.chad.library.adapter.base);
 * BaseRecyclerViewAdapterHelper 2.9.30 is not served by the registries reached here.
 * A RecyclerView adapter over a list: each item is a row of one layout that the subclass fills in
 * convert; header views come before the items and footer views after them; clicks on an item row
 * report the item's position in the data.
 */
package com.chad.library.adapter.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER_VIEW = 0x10000111;
    private static final int FOOTER_VIEW = 0x10000333;

    protected List<T> mData;
    private final int layoutResId;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** The item at a data position, or null outside the data. */
    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    /** How many header views come before the items. */
    protected int getHeaderLayoutCount() {
        // Each header is its own row here, so this counts every header view; the library puts all
        // headers in one LinearLayout row and returns 1 when there is any header, else 0.
        return headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + mData.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_VIEW + position;
        }
        int dataPosition = position - headers.size();
        if (dataPosition < mData.size()) {
            return getDefItemViewType(dataPosition);
        }
        return FOOTER_VIEW + dataPosition - mData.size();
    }

    /** The view type of the item at a data position. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= HEADER_VIEW && viewType < HEADER_VIEW + headers.size()) {
            return createFixedHolder(headers.get(viewType - HEADER_VIEW));
        }
        if (viewType >= FOOTER_VIEW && viewType < FOOTER_VIEW + footers.size()) {
            return createFixedHolder(footers.get(viewType - FOOTER_VIEW));
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, layoutResId);
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return (K) new BaseViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    private K createFixedHolder(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final K holder, int position) {
        int dataPosition = position - headers.size();
        if (dataPosition < 0 || dataPosition >= mData.size()) {
            return;
        }
        convert(holder, mData.get(dataPosition));
        // The listener is set again at each bind and skips positions outside the data; the library
        // attaches it once when the holder is created and reports the layout position less the
        // header layout count.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = holder.getAdapterPosition() - headers.size();
                if (onItemClickListener != null && at >= 0 && at < mData.size()) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, at);
                }
            }
        });
    }
}
