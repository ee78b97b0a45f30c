package com.seltavik.jkehrvip.modules.health.report.model;

/**
 * The name the health tab's report adapter uses for
 * {@link com.seltavik.jkehrvip.modules.me.report.model.ExaItem}.
 */
public class ExaItem extends com.seltavik.jkehrvip.modules.me.report.model.ExaItem {
}
