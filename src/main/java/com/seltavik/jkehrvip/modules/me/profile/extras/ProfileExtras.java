/*
 * Declares an empty class that holds no fields or methods.
 */
package com.seltavik.jkehrvip.modules.me.profile.extras;

public class ProfileExtras {
}
