/*
 * A heart reading: only the heart rate as an int, beyond DataBean.
 */
package cn.jalvovio.lib.model;

public interface HeartBean extends DataBean {
    int getHeart_rate();
}
