/*
 * Reads the locally stored consume records; the list is the reply's obj as the service sent it, or
 * null when the service did not answer.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDConsumeRecord;

import java.util.List;

public class GetLocalConsumeRecordsCommand extends ServiceCommand<List<LDConsumeRecord>> {

    public static final int WHAT = 32;

    public GetLocalConsumeRecordsCommand() {
        super(WHAT);
    }

    public List<LDConsumeRecord> getResult() {
        return result;
    }
}
