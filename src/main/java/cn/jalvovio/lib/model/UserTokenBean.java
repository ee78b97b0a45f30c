/*
 * Read-only view of open_id and access_token; UserTokenBeanImpl has no setters.
 */
package cn.jalvovio.lib.model;

public interface UserTokenBean {
    String getOpen_id();
    String getAccess_token();
}
