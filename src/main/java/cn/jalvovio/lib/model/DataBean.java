/*
 * Base of the reading interfaces: measure time as a long, data source as text.
 */
package cn.jalvovio.lib.model;

public interface DataBean {
    long getMeasure_time();
    String getData_source();
}
