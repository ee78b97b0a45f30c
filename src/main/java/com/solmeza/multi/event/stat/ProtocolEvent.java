/*
 * Factory methods build log entries for device events: init, connect, sync, bind, unbind, link
 * break, test results and online time. Each method creates a fresh entry and sets log_type. Where
 * relevant it also sets protocol_status to 成功 or 失败 and protocol_cause to the caller's reason.
 * Every method then appends the shared fields with CommonEvent.addCommonPara and returns the entry
 * unsent. Connect durations are also grouped into readable ranges by getConnectTimeSection.
 */
package com.solmeza.multi.event.stat;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.aliyun.sls.android.sdk.a.a_2;

public class ProtocolEvent {
    static a_2 createInitLog() {
        a_2 log = new a_2();
        log.PutContent("log_type", "init");
        CommonEvent.addCommonPara(log);

        return log;
    }

    static a_2 createConnectSuccessLog(long timeMillis) {
        a_2 log = new a_2();
        log.PutContent("log_type", "connect_action");
        log.PutContent("protocol_status", "成功");
        // Non-negative milliseconds are rounded up to whole seconds before grouping: 5001 ms gives
        // (5001+999)/1000 = 6 s and lands in 5~10s, while 5000 ms gives 5 s and 0~5s. A negative
        // time passes through unchanged, so no section key is added.
        String timeSection = getConnectTimeSection(timeMillis < 0 ? timeMillis : (timeMillis + 999) / 1000);
        if (!TextUtils.isEmpty(timeSection))
            log.PutContent("connect_time_section", timeSection);
        // The raw millisecond value is always recorded, even when no section was added.
        log.PutContent("connect_time", timeMillis + "");
        CommonEvent.addCommonPara(log);
        return log;
    }

    static a_2 createConnectFailedEffectCauseLog(String cause) {//产品影响的原因
        a_2 log = new a_2();
        log.PutContent("log_type", "connect_failed_cause");
        log.PutContent("protocol_cause", cause);
        CommonEvent.addCommonPara(log);
        return log;
    }

    /**
     * Carries no cause; createConnectFailedEffectCauseLog produces a separate connect_failed_cause
     * entry for that.
     */
    static a_2 createConnectFailedLog() {
        a_2 log = new a_2();
        log.PutContent("log_type", "connect_action");
        log.PutContent("protocol_status", "失败");
        CommonEvent.addCommonPara(log);

        return log;
    }

    /**
     * The caller's type becomes log_type directly, so one method serves every sync kind the caller
     * names.
     */
    static a_2 createSyncSuccessLog(String type) {
        a_2 log = new a_2();
        log.PutContent("log_type", type);
        log.PutContent("protocol_status", "成功");
        CommonEvent.addCommonPara(log);
        return log;
    }

    static a_2 createSyncFailedLog(String type, String cause) {
        a_2 log = new a_2();
        log.PutContent("log_type", type);
        log.PutContent("protocol_status", "失败");
        log.PutContent("protocol_cause", cause);
        CommonEvent.addCommonPara(log);
        return log;
    }

    static a_2 createBindSuccessLog() {
        a_2 log = new a_2();
        log.PutContent("log_type", "bind");
        log.PutContent("protocol_status", "成功");
        CommonEvent.addCommonPara(log);
        return log;
    }

    static a_2 createBindFailedLog(String cause) {
        a_2 log = new a_2();
        log.PutContent("log_type", "bind");
        log.PutContent("protocol_status", "失败");
        log.PutContent("protocol_cause", cause);
        CommonEvent.addCommonPara(log);
        return log;
    }

    static a_2 createUnbindSuccessLog() {
        a_2 log = new a_2();
        log.PutContent("log_type", "unbind");
        log.PutContent("protocol_status", "成功");
        CommonEvent.addCommonPara(log);
        return log;
    }

    static a_2 createUnbindFailedLog(String cause) {
        a_2 log = new a_2();
        log.PutContent("log_type", "unbind");
        log.PutContent("protocol_status", "失败");
        log.PutContent("protocol_cause", cause);
        CommonEvent.addCommonPara(log);
        return log;
    }

    static a_2 createBreakLog(String cause) {
        a_2 log = new a_2();
        log.PutContent("log_type", "break");
        // With the phone's Bluetooth switch off, the caller's cause is replaced by a fixed reason,
        // so such breaks are always reported that way.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled())
            log.PutContent("protocol_cause", cause);
        else
            log.PutContent("protocol_cause", "手机蓝牙开关关闭");
        CommonEvent.addCommonPara(log);
        return log;
    }

    static a_2 createTestLog(String type, boolean result) {
        a_2 log = new a_2();
        log.PutContent("log_type", type);
        // Example: result true writes 成功, false writes 失败, under the caller-chosen log_type.
        log.PutContent("protocol_status", result ? "成功" : "失败");
        CommonEvent.addCommonPara(log);
        return log;
    }

    //在线的时间
    static a_2 createOnlineTimeLog(long duration) {
        a_2 log = new a_2();
        log.PutContent("log_type", "online_time");
        // Stored as a plain decimal string, with no grouping, unlike connect time.
        log.PutContent("duration", duration + "");
        CommonEvent.addCommonPara(log);
        return log;
    }

    private static String getConnectTimeSection(long time) {
        // Negative input returns null, which makes createConnectSuccessLog skip the section key.
        if (time < 0)
            return null;
        String timeSection;
        // Upper bounds are inclusive: 5 gives 0~5s, 10 gives 5~10s, 11 gives 10~15s, 60 gives
        // 30~60s, 61 gives >60s.
        if (time <= 5) {
            timeSection = "0~5s";
        } else if (time <= 10) {
            timeSection = "5~10s";
        } else if (time <= 15) {
            timeSection = "10~15s";
        } else if (time <= 20) {
            timeSection = "15~20s";
        } else if (time <= 30) {
            timeSection = "20~30s";
        } else if (time <= 60) {
            timeSection = "30~60s";
        } else
            timeSection = ">60s";
        return timeSection;
    }
}
