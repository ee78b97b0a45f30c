/*
 * Stores one sport record in plain fields whose setters and getters pass values through unchanged;
 * getMeasure_time and getData_source are inherited, since this class does not define them.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.SportBean;

/**
 * A day's steps, calories and distance.
 */
public class SportBeanImpl extends DataBeanImpl implements SportBean {
    private int steps;
    private double calories;
    private double distance;
    /**
     * Kept as the caller's string; no date format is parsed or checked.
     */
    private String date_time;

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }
}
