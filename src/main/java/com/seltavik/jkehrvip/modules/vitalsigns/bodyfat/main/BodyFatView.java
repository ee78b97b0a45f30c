package com.seltavik.jkehrvip.modules.vitalsigns.bodyfat.main;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The BodyFatActivity screen, as its presenter sees it; it asks nothing more of it.
 */
public interface BodyFatView extends BaseView {
}
