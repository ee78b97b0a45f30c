/*
 * Carries one upload: a tag, a url, the values to post in a map, and the listeners for the answer.
 * Each getter returns its field as stored.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.core.lib.net.request.ResponseListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;

import java.util.HashMap;

/**
 * An upload: where to post which values, and who gets the answer.
 */
public class NetPostParameter {
    private int tag;
    private String url;
    private String device_sn;
    private String device_no;
    /**
     * The map is stored and returned as the same object, so entries the caller changes after
     * setParams show up here as well.
     */
    private HashMap<String, Object> params;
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

    public String getDevice_no() {
        return device_no;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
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
}
