/*
 * Reads the locally stored running records; the list is the reply's obj as the service sent it, or
 * null when the service did not answer.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDRunningRecord;

import java.util.ArrayList;

public class GetLocalRunningRecordCommand extends ServiceCommand<ArrayList<LDRunningRecord>> {

    public static final int WHAT = 34;

    public GetLocalRunningRecordCommand() {
        super(WHAT);
    }

    public ArrayList<LDRunningRecord> getResult() {
        return result;
    }
}
