/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * Works out distance and energy from step counts.
 */
package com.watchdata.sharkey.sdk.api.pedo;

import com.watchdata.sharkey.sdk.api.comm.bean.PedoData;
import com.watchdata.sharkey.sdk.api.pedo.bean.SportsRes;

public interface ISharkeyPedoApi {
    SportsRes getSportsRes(PedoData pedoData, int heightCm, int weightKg);
}
