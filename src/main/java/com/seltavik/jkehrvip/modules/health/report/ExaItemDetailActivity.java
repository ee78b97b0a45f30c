package com.seltavik.jkehrvip.modules.health.report;

/**
 * The name the health tab's report detail uses for
 * {@link com.seltavik.jkehrvip.modules.me.report.ExaItemDetailActivity}: the items of one
 * examination module, from the extras "physicalId" and "modelCode".
 */
public class ExaItemDetailActivity extends com.seltavik.jkehrvip.modules.me.report.ExaItemDetailActivity {
}
