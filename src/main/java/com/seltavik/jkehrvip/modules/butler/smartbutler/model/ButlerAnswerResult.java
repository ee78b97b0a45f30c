package com.seltavik.jkehrvip.modules.butler.smartbutler.model;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * The answer to submitting the user's replies: the record the server keeps them under.
 */
public class ButlerAnswerResult extends BaseResponse<ButlerAnswerResult> {
    private int recordId;

    public int getRecordId() {
        return recordId;
    }
}
