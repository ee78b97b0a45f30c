/*
 * Plain holder for the calorie estimate inputs, with a getter and setter per field and no
 * validation. Unset ints are 0, and female defaults to false.
 */
package com.landicorp.android.landibandb3sdk.bean;

/**
 * Inputs of the calorie estimate: sex, height in cm, weight in kg, age and steps run and walked.
 */
public class LDCalCalorieParameter {

    /**
     * False means male.
     */
    private boolean female;

    private int height;

    private int weight;

    private int age;

    private int runsteps;

    private int walksteps;

    public boolean isFemale() {
        return female;
    }

    public void setFemale(boolean female) {
        this.female = female;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getRunsteps() {
        return runsteps;
    }

    public void setRunsteps(int runsteps) {
        this.runsteps = runsteps;
    }

    public int getWalksteps() {
        return walksteps;
    }

    public void setWalksteps(int walksteps) {
        this.walksteps = walksteps;
    }
}
