/*
 * Bundles what one time-range query needs: a caller-chosen tag, the url, the device's serial and
 * number, the start and end times, and two listeners. Every field is set through a plain setter
 * and read back unchanged, with no checks.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.core.lib.net.request.ResponseListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;

/**
 * A query of one device's readings between two times: where to send it and who gets the answer.
 */
public class NetParameter {
    /**
     * This class gives the tag no meaning; it is stored and returned as the caller sets it.
     */
    private int tag;
    private String url;
    private String device_sn;
    private String device_no;
    /**
     * Start and end are longs with no order check, so a reversed range is passed on exactly as
     * given.
     */
    private long start_time;
    private long end_time;
    /**
     * The HTTP response listener and the data listener are held apart, and either one is null
     * until it is set.
     */
    private ResponseListener onHttpResponseListener;
    private MiaoQueryApiDataListener dataListener;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public ResponseListener getOnHttpResponseListener() {
        return onHttpResponseListener;
    }

    public void setOnHttpResponseListener(ResponseListener onHttpResponseListener) {
        this.onHttpResponseListener = onHttpResponseListener;
    }

    public MiaoQueryApiDataListener getDataListener() {
        return dataListener;
    }

    /**
     * This is the only setter for dataListener, and getDataListener returns exactly what it
     * stored.
     */
    public void setDataLuistener(MiaoQueryApiDataListener dataListener) {
        this.dataListener = dataListener;
    }
}
