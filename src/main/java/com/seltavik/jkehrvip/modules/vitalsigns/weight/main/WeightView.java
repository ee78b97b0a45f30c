package com.seltavik.jkehrvip.modules.vitalsigns.weight.main;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The WeightActivity screen, as its presenter sees it; it asks nothing more of it.
 */
public interface WeightView extends BaseView {
}
