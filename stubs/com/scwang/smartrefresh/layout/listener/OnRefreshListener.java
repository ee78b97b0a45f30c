/*
 * Stand-in for SmartRefreshLayout's pull-to-refresh listener
 * (com.scwang.smartrefresh.layout.listener); SmartRefreshLayout 1.1.0 is not served by the
 * registries reached here.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
