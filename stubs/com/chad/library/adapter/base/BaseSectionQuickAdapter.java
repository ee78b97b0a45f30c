/*
 * Stand-in for BaseRecyclerViewAdapterHelper's sectioned adapter (com.chad.library.adapter.base);
 * BaseRecyclerViewAdapterHelper 2.9.30 is not served by the registries reached here.
 * Section headers get their own layout and are filled in convertHead, items in convert.
 */
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private static final int SECTION_HEADER_VIEW = 0x00000444;

    private final int sectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        this.sectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).isHeader ? SECTION_HEADER_VIEW : 0;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_HEADER_VIEW) {
            return createBaseViewHolder(parent, sectionHeadResId);
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Unlike the library, a section header here is not set to span the full width of a
        // staggered grid.
        if (holder.getItemViewType() == SECTION_HEADER_VIEW) {
            T item = getItem(position - getHeaderLayoutCount());
            if (item != null) {
                convertHead(holder, item);
            }
            return;
        }
        super.onBindViewHolder(holder, position);
    }
}
