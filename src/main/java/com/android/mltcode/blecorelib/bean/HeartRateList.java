package com.android.mltcode.blecorelib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The readings of one heart-rate frame, oldest first; getHeartrate gives the latest.
 */
public class HeartRateList extends HeartRateBean {

    private final List<Heartrate> heartrates = new ArrayList<>();

    public void addHeartrate(Heartrate heartrate) {
        heartrates.add(heartrate);
        this.heartrate = heartrate.getHeartrate();
    }

    public List<Heartrate> getHeartrates() {
        return heartrates;
    }
}
