/*
 * Built by DataParser.parseEcgData; getSamples returns the stored array itself, so changes to it
 * show in the bean.
 */
package com.garmetor.wristband.bean;

/**
 * 一段心电数据：事件类型与采样
 */
public class EcgData {
    private int type;
    private int[] samples;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int[] getSamples() {
        return samples;
    }

    public void setSamples(int[] samples) {
        this.samples = samples;
    }
}
