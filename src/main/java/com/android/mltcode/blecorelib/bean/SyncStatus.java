package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SyncStatusMode;

/**
 * State of a data sync and the data set it concerns.
 */
public class SyncStatus {

    private SyncStatusMode statusMode;

    private int dataType;

    public SyncStatusMode getStatusMode() {
        return statusMode;
    }

    public void setStatusMode(SyncStatusMode statusMode) {
        this.statusMode = statusMode;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
