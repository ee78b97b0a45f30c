/*
 * Declares an empty class with no fields or methods.
 */
package com.seltavik.jkehrvip.modules.health.report.constant;

public class ReportExtras {
}
