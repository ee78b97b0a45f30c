/*
 * Keeps the values of one scale reading in plain fields, each with a getter and a setter that
 * store and return it unchanged, with no range checks. getMeasure_time and getData_source, which
 * SlimmingBean requires through DataBean, are inherited, since this class does not define them.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.SlimmingBean;

/**
 * A body composition reading of a scale. operationType 0 is a reading that is not uploaded.
 */
public class SlimmingBeanImpl extends DataBeanImpl implements SlimmingBean {
    /**
     * weight alone is a double; the other body values are floats and fat_scale is an int, matching
     * the SlimmingBean getters.
     */
    private double weight;
    private float bmi;
    private float fat_ratio;
    private float muscle;
    private float bone_mass;
    private float metabolism;
    private float moisture;
    private int fat_scale;
    /**
     * Not part of SlimmingBean, so code that holds the reading only through that interface can
     * neither read nor set it.
     */
    private int operationType;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public float getFat_ratio() {
        return fat_ratio;
    }

    public void setFat_ratio(float fat_ratio) {
        this.fat_ratio = fat_ratio;
    }

    public float getMuscle() {
        return muscle;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public float getBone_mass() {
        return bone_mass;
    }

    public void setBone_mass(float bone_mass) {
        this.bone_mass = bone_mass;
    }

    public float getMetabolism() {
        return metabolism;
    }

    public void setMetabolism(float metabolism) {
        this.metabolism = metabolism;
    }

    public float getMoisture() {
        return moisture;
    }

    public void setMoisture(float moisture) {
        this.moisture = moisture;
    }

    public int getFat_scale() {
        return fat_scale;
    }

    public void setFat_scale(int fat_scale) {
        this.fat_scale = fat_scale;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }
}
