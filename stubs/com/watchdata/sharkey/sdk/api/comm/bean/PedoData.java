/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * One day's step counts from the band. Type 1 gives running and walking steps apart, type 2 only
 * the total.
 */
package com.watchdata.sharkey.sdk.api.comm.bean;

public class PedoData {
    private int type;
    private final int allNumData;
    private final int runNumData;
    private final int walkNumData;

    public PedoData(int type, int allNumData, int runNumData, int walkNumData) {
        this.type = type;
        this.allNumData = allNumData;
        this.runNumData = runNumData;
        this.walkNumData = walkNumData;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAllNumData() {
        return allNumData;
    }

    public int getRunNumData() {
        return runNumData;
    }

    public int getWalkNumData() {
        return walkNumData;
    }
}
