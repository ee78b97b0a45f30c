/*
 * Contract for firmware upgrades from a file, with a way to resend the last frame.
 */
package com.cynenix.micms.interfaces;

import java.io.File;

/**
 * 固件升级
 */
public interface UpgradeCapable {
	void startUpgrade(File file);

	void reUpgradeLastFrame();

	void upgrading();
}
