package com.seltavik.jkehrvip.modules.health.manager.bean;

/**
 * The name the archive screens use for {@link com.seltavik.jkehrvip.modules.health.manager.model.VitalSignInfo}.
 */
public class VitalSignInfo extends com.seltavik.jkehrvip.modules.health.manager.model.VitalSignInfo {
}
