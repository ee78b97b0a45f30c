package com.solmeza.multi.entity;

/**
 * How many activity records the band holds, for the activity sync (IActivityCallBack). No frame of
 * the band protocol (see ProtocolUtils) carries it, so no callback receives one.
 */
public class GetActivityCount {
}
