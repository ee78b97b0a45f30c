/*
 * Stand-in for the MoSDK scale SDK (com.lovemo), which no registry reached here serves.
 * The analysis of one weighing: weight in grams; body fat (bfp), water, muscle and bone as the
 * scale gave them; BMI; basal metabolism in kcal.
 */
package com.lovemo.android.api.net.dto;

public class DTOPersonalAnalyticsData {
    private final long weight;
    private final double bfp;
    private final double bmi;
    private final double bodyBone;
    private final double bodyMuscle;
    private final double bodyWater;
    private final double basalMetabolism;

    public DTOPersonalAnalyticsData(long weight, double bfp, double bmi, double bodyBone, double bodyMuscle,
            double bodyWater, double basalMetabolism) {
        this.weight = weight;
        this.bfp = bfp;
        this.bmi = bmi;
        this.bodyBone = bodyBone;
        this.bodyMuscle = bodyMuscle;
        this.bodyWater = bodyWater;
        this.basalMetabolism = basalMetabolism;
    }

    public long getWeight() {
        return weight;
    }

    public double getBfp() {
        return bfp;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyBone() {
        return bodyBone;
    }

    public double getBodyMuscle() {
        return bodyMuscle;
    }

    public double getBodyWater() {
        return bodyWater;
    }

    public double getBasalMetabolism() {
        return basalMetabolism;
    }
}
