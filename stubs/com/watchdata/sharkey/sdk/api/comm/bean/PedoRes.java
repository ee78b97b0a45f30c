/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * The answer to a step request: res 0 and the days' counts, or a non-zero res.
 */
package com.watchdata.sharkey.sdk.api.comm.bean;

import java.util.List;

public class PedoRes {
    private final int res;
    private final List<PedoData> pedoInfos;

    public PedoRes(int res, List<PedoData> pedoInfos) {
        this.res = res;
        this.pedoInfos = pedoInfos;
    }

    public int getRes() {
        return res;
    }

    public List<PedoData> getPedoInfos() {
        return pedoInfos;
    }
}
