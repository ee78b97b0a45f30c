/*
 * Flushes the balance for a list of LDAIDEntry items, which travels as the message's obj rather
 * than in the data bundle.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDAIDEntry;

import java.util.List;

public class FlushBalanceWithListCommand extends ServiceCommand<Void> {

    public static final int WHAT = 14;

    public FlushBalanceWithListCommand() {
        super(WHAT);
    }

    public void setEntries(List<LDAIDEntry> entries) {
        argument = entries;
    }
}
