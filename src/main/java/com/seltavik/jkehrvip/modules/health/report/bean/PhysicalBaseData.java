package com.seltavik.jkehrvip.modules.health.report.bean;

/**
 * The name the health tab's report screens use for
 * {@link com.seltavik.jkehrvip.modules.me.report.model.PhysicalBaseData}.
 */
public class PhysicalBaseData extends com.seltavik.jkehrvip.modules.me.report.model.PhysicalBaseData {
}
