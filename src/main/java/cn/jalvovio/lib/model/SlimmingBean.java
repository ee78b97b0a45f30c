/*
 * The scale values; SlimmingBeanImpl adds setters and an operationType that this interface does
 * not expose.
 */
package cn.jalvovio.lib.model;

public interface SlimmingBean extends DataBean {
    double getWeight();
    float getBmi();
    float getFat_ratio();
    float getMuscle();
    float getBone_mass();
    float getMetabolism();
    float getMoisture();
    int getFat_scale();
}
