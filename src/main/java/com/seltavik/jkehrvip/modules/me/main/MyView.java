/*
 * View contract for MyFragment with nothing beyond BaseView.
 */
package com.seltavik.jkehrvip.modules.me.main;

import com.seltavik.jkehrvip.modules.base.BaseView;

public interface MyView extends BaseView {
}
