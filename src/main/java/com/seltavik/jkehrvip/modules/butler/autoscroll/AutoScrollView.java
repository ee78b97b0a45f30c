package com.seltavik.jkehrvip.modules.butler.autoscroll;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The landing page, as its presenter sees it.
 */
public interface AutoScrollView extends BaseView {
}
