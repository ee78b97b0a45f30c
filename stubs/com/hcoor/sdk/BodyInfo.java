/*
 * Stand-in for the Hcoor scale SDK (com.hcoor.sdk), which no registry reached here serves.
 * A body-composition result: weight and bone in kg, body fat, water and muscle in percent, BMR in
 * kcal, as the scale sent them.
 */
package com.hcoor.sdk;

public class BodyInfo {
    public float weight;
    public float bone;
    public float inFat;
    public float water;
    public float muscle;
    public float bmr;

    @Override
    public String toString() {
        return "BodyInfo{weight=" + weight + ", bone=" + bone + ", inFat=" + inFat + ", water=" + water
                + ", muscle=" + muscle + ", bmr=" + bmr + "}";
    }
}
