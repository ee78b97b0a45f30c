/*
 * Holds one catalogue page with its paging counters; only the device list is exposed.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.DeviceListBean;

import java.util.ArrayList;

/**
 * One page of the device catalogue.
 */
public class DeviceListBeanImpl implements DeviceListBean {
    private ArrayList<DeviceBeanImpl> data;
    private int page_no;
    private int page_size;
    private int total;
    private int total_page;

    /**
     * Returns the stored list itself, null if it was never set, so a change the caller makes also
     * changes this page.
     */
    public ArrayList<DeviceBeanImpl> getData() {
        return data;
    }
}
