package com.evmero.protocol.model.data;

import com.evmero.protocol.model.enums.ESex;

/**
 * The user as the watch needs them: sex, height in cm, weight in kg, age and daily step goal.
 */
public class PersonInfo {

    private final ESex eSex;

    private final int height;

    private final int weight;

    private final int age;

    private final int stepAim;

    public PersonInfo(ESex eSex, int height, int weight, int age, int stepAim) {
        this.eSex = eSex;
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.stepAim = stepAim;
    }

    public ESex getESex() {
        return eSex;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getAge() {
        return age;
    }

    public int getStepAim() {
        return stepAim;
    }
}
