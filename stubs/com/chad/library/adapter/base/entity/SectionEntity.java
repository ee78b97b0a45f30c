/*
 * Stand-in for BaseRecyclerViewAdapterHelper's section item (com.chad.library.adapter.base.entity);
 * BaseRecyclerViewAdapterHelper 2.9.30 is not served by the registries reached here.
 * An entry of a sectioned list: either a section header with its title, or an item t.
 */
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}
