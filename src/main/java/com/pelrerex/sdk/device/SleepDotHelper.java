/*
 * A single process-wide entry point for the sleep dot operations. Each method passes its arguments
 * unchanged to the SleepDotManager fetched once in the constructor, so state such as the
 * connection lives in that manager, not here. getInstance must run before any call, and it hands
 * the manager the application context, not the caller's, so an activity passed in is not kept.
 */
package com.pelrerex.sdk.device;

import android.content.Context;

import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.interfaces.ResultCallback;

import java.util.List;

/**
 * SleepDotManager under the name the SDK's callers use.
 */
public class SleepDotHelper {
	private static SleepDotHelper instance;
	private final SleepDotManager manager;

	private SleepDotHelper(Context context) {
		manager = SleepDotManager.getInstance(context);
	}

	/**
	 * Synchronized so two first calls cannot build two helpers; once the instance exists, the
	 * context of later calls is ignored.
	 */
	public static synchronized SleepDotHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SleepDotHelper(context.getApplicationContext());
		}
		return instance;
	}

	public void login(String account, String uuid, String deviceType, int userId, int appId,
			ResultCallback<LoginBean> callback) {
		manager.login(account, uuid, deviceType, userId, appId, callback);
	}

	public void setAutoCollection(int regionCode, int listenHeart, int startMode, int bcMode, ResultCallback callback) {
		manager.setAutoCollection(regionCode, listenHeart, startMode, bcMode, callback);
	}

	public void stopCollection(int operation, ResultCallback<Void> callback) {
		manager.stopCollection(operation, callback);
	}

	public void historyDownload(int operation, int month, ResultCallback<List<HistoryData>> callback) {
		manager.historyDownload(operation, month, callback);
	}

	public void getBattery(int operation, ResultCallback callback) {
		manager.getBattery(operation, callback);
	}

	public void disconnect() {
		manager.disconnect();
	}
}
