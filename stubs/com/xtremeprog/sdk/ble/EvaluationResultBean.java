/*
 * Stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble), which no registry reached here serves.
 * One body-composition result decoded by ScalesUtils: weight, bone and muscle in kg, fat and
 * water in percent, BMR in kcal, BMI in kg/m².
 */
package com.xtremeprog.sdk.ble;

public class EvaluationResultBean {
    private final float weight;
    private final float fatWeight;
    private final float waterWeight;
    private final float muscleWeight;
    private final float boneWeight;
    private final int bmr;
    private final float bmi;

    public EvaluationResultBean(float weight, float fatWeight, float waterWeight, float muscleWeight,
            float boneWeight, int bmr, float bmi) {
        this.weight = weight;
        this.fatWeight = fatWeight;
        this.waterWeight = waterWeight;
        this.muscleWeight = muscleWeight;
        this.boneWeight = boneWeight;
        this.bmr = bmr;
        this.bmi = bmi;
    }

    public float getWeight() {
        return weight;
    }

    public float getFatWeight() {
        return fatWeight;
    }

    public float getWaterWeight() {
        return waterWeight;
    }

    public float getMuscleWeight() {
        return muscleWeight;
    }

    public float getBoneWeight() {
        return boneWeight;
    }

    public int getBmr() {
        return bmr;
    }

    public float getBmi() {
        return bmi;
    }
}
