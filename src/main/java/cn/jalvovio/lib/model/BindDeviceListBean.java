/*
 * Wraps the user's bound devices; getData returns them as a list.
 */
package cn.jalvovio.lib.model;

import java.util.ArrayList;

public interface BindDeviceListBean {
    ArrayList<BindDeviceBean> getData();
}
