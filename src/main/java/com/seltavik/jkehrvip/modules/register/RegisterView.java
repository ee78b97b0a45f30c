package com.seltavik.jkehrvip.modules.register;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The registration screen, as its presenter sees it.
 */
public interface RegisterView extends BaseView {
}
