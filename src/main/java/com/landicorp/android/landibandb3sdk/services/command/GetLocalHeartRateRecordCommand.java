/*
 * Reads the locally stored heart rate records; the list is the reply's obj as the service sent it,
 * or null when the service did not answer.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;

import java.util.List;

public class GetLocalHeartRateRecordCommand extends ServiceCommand<List<LDHeartRateRecord>> {

    public static final int WHAT = 33;

    public GetLocalHeartRateRecordCommand() {
        super(WHAT);
    }

    public List<LDHeartRateRecord> getResult() {
        return result;
    }
}
