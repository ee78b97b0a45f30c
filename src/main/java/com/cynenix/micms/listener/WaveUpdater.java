package com.cynenix.micms.listener;

import android.content.Intent;

/**
 * 波形更新监听，intent 带 dialog_fragment_confirmed 与 start_time
 */
public interface WaveUpdater {
	void updateWave(Intent intent);
}
