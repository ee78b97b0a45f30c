/*
 * Holds one page of bound devices with its paging counters; only the device list is exposed.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.BindDeviceBean;
import cn.jalvovio.lib.model.BindDeviceListBean;

import java.util.ArrayList;

/**
 * One page of the devices bound to the user.
 */
public class BindDeviceListBeanImpl implements BindDeviceListBean {
    private ArrayList<BindDeviceBeanImpl> data;
    private int page_no;
    private int page_size;
    private int total;
    private int total_page;

    @Override
    public ArrayList<BindDeviceBean> getData() {
        // Builds a new list on each call, empty when data was never set, so callers can change the
        // result without touching this page.
        return data == null ? new ArrayList<BindDeviceBean>() : new ArrayList<BindDeviceBean>(data);
    }
}
