/*
 * View contract for the bind authorization screen, adding nothing to BaseView.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.view;

import com.seltavik.jkehrvip.modules.base.BaseView;

public interface BindAuthView extends BaseView {
}
