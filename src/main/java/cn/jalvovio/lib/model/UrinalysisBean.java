/*
 * Seven strip values, each kept as a string rather than a number.
 */
package cn.jalvovio.lib.model;

public interface UrinalysisBean extends DataBean {
    String getAcr();
    String getBld();
    String getCr();
    String getMa();
    String getPh();
    String getPro();
    String getSg();
}
