/*
 * Reads the EMV trade log for the AID sent as "aid"; the result is the reply's obj used as a list
 * of LDEMVTradeRecord, null without a reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVTradeRecord;

import java.util.List;

public class GetEMVLogCommand extends ServiceCommand<List<LDEMVTradeRecord>> {

    public static final int WHAT = 26;

    public GetEMVLogCommand() {
        super(WHAT);
    }

    public void setAid(String aid) {
        args.putString("aid", aid);
    }

    public List<LDEMVTradeRecord> getResult() {
        return result;
    }
}
