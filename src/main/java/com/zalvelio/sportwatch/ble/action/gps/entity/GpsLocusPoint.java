package com.zalvelio.sportwatch.ble.action.gps.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A downloaded track: the indexes of the packets received, in order, and the point of each index
 * keyed by the index as text. A filtered track also keys an invalid point at each missing index.
 */
public class GpsLocusPoint {

    private final List<String> revicePackage = new ArrayList<String>();

    private final HashMap<String, GpsPoint> reviceMap = new HashMap<String, GpsPoint>();

    public List<String> getRevicePackage() {
        return revicePackage;
    }

    public HashMap<String, GpsPoint> getReviceMap() {
        return reviceMap;
    }
}
