/*
 * Stand-in for SmartRefreshLayout's obfuscated layout interface (com.scwang.smartrefresh.layout.a.j,
 * used by the stray a/c_2 initializer in the tree); SmartRefreshLayout 1.1.0 is not served by the
 * registries reached here. It is the refresh layout under its obfuscated name.
 */
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface j extends RefreshLayout {
}
