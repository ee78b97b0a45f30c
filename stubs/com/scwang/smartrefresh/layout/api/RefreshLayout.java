/*
 * Stand-in for SmartRefreshLayout's layout interface (com.scwang.smartrefresh.layout.api);
 * SmartRefreshLayout 1.1.0 is not served by the registries reached here.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends the refresh after {@code delayed} ms; success tells whether the reload worked. */
    RefreshLayout finishRefresh(int delayed, boolean success);
}
