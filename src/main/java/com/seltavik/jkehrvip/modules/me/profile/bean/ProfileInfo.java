package com.seltavik.jkehrvip.modules.me.profile.bean;

/**
 * The name the archives screens use for {@link com.seltavik.jkehrvip.modules.me.profile.model.ProfileInfo}.
 */
public class ProfileInfo extends com.seltavik.jkehrvip.modules.me.profile.model.ProfileInfo {
}
