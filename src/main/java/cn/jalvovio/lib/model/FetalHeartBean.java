/*
 * A fetal heart reading, holding only a heart rate beyond DataBean.
 */
package cn.jalvovio.lib.model;

public interface FetalHeartBean extends DataBean {
    int getHeart_rate();
}
