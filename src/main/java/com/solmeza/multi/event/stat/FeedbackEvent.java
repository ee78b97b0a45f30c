/*
 * Builds a feedback log entry from the given type and free-text content, plus the shared fields
 * from CommonEvent.addCommonPara, as the entry type EventUpload.uploadLog accepts.
 */
package com.solmeza.multi.event.stat;

import com.aliyun.sls.android.sdk.a.a_2;

class FeedbackEvent {

    static a_2 createFeedbackLog(String type, String content) {
        a_2 log = new a_2();
        log.PutContent("log_type", "feedback");
        log.PutContent("feedback_type", type);
        log.PutContent("feedback_extra", content);
        CommonEvent.addCommonPara(log);
        return log;
    }
}
