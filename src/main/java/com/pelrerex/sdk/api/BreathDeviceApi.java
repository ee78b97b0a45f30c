/*
 * Each collection and real-time call has two forms: one takes a timeout and returns nothing, and a
 * Syn form takes no arguments and returns a boolean. Both update steps likewise have a Sync form
 * that returns a boolean. Only getDeviceInfo takes a ResultCallback for its result.
 */
package com.pelrerex.sdk.api;

import com.pelrerex.sdk.manager.base.DataPacket.UpdateDetailPacket;
import com.pelrerex.sdk.manager.base.DataPacket.UpdateSummaryPacket;

/**
 * 呼吸设备的操作：登录、采集、实时数据、原始数据、电量、版本与升级
 */
public interface BreathDeviceApi {
	void login(String deviceId, int userId);

	void getDeviceInfo(int timeout, ResultCallback callback);

	void getDeviceVersion(int timeout);

	void electrGet(int timeout);

	void collectStart(int timeout);

	boolean collectStartSyn();

	void collectStop(int timeout);

	boolean collectStopSyn();

	void collectStatusGet(int timeout);

	void realDataView(int timeout);

	boolean realDataViewSyn();

	void realDataStopView(int timeout);

	boolean realDataStopViewSyn();

	void startSeeRawData(int timeout);

	void stopSeeRawData(int timeout);

	void sendUpdateSummary(UpdateSummaryPacket summary, int timeout);

	boolean sendUpdateSummarySync(UpdateSummaryPacket summary, int timeout);

	void sendUpdateDetail(UpdateDetailPacket detail, int timeout);

	boolean sendUpdateDetailSync(UpdateDetailPacket detail, int timeout);
}
