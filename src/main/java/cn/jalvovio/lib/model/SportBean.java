/*
 * Steps as an int, calories and distance as doubles, and the date as text.
 */
package cn.jalvovio.lib.model;

public interface SportBean extends DataBean {
    int getSteps();
    double getCalories();
    double getDistance();
    String getDate_time();
}
