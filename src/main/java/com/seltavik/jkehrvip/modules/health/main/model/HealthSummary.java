/*
 * Declares an empty model type that holds no fields and has no behavior.
 */
package com.seltavik.jkehrvip.modules.health.main.model;

public class HealthSummary {
}
