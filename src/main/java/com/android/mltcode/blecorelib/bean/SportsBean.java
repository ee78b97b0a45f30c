/*
 * Groups the sports records of one date. The totals are recomputed by walking the list on each
 * call, so they always match the list's current contents.
 */
package com.android.mltcode.blecorelib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The sports records of one day (date yyyy-MM-dd) and their totals.
 */
public class SportsBean {

    private String date;

    /**
     * The list is final and created here, so it is never null. getSports returns this same list,
     * so records added through that reference also count in the totals.
     */
    private final List<Sports> sports = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void addSport(Sports sport) {
        sports.add(sport);
    }

    public List<Sports> getSports() {
        return sports;
    }

    public int getStep() {
        // Records of 1200 and 800 steps give 2000. An empty list gives 0.
        int step = 0;
        for (Sports s : sports) {
            step += s.getStep();
        }
        return step;
    }

    public int getDistance() {
        int distance = 0;
        for (Sports s : sports) {
            distance += s.getDistance();
        }
        return distance;
    }

    public int getCalorie() {
        int calorie = 0;
        for (Sports s : sports) {
            calorie += s.getCalorie();
        }
        return calorie;
    }
}
