package com.zalvelio.sportwatch.ble.action.bpm.entity;

import java.util.HashMap;
import java.util.List;

/**
 * A downloaded heart-rate file: groups "0".."239", each six minutes of the day with 18 readings
 * (one every 20 s, 0 = no reading). Groups the watch did not send are absent.
 */
public class BpmFileData {

    private final HashMap<String, List<Integer>> reviceMap = new HashMap<String, List<Integer>>();

    public HashMap<String, List<Integer>> getReviceMap() {
        return reviceMap;
    }
}
