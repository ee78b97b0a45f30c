package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.DataBean;

/**
 * What every reading carries: when it was measured, where it came from, the device's serial and its number.
 */
public abstract class DataBeanImpl implements DataBean {
    private long measure_time;
    private String data_source;
    private String device_sn;
    private String device_no;

    @Override
    public long getMeasure_time() {
        return measure_time;
    }

    public void setMeasure_time(long measure_time) {
        this.measure_time = measure_time;
    }

    @Override
    public String getData_source() {
        return data_source;
    }

    public void setData_source(String data_source) {
        this.data_source = data_source;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }
}
