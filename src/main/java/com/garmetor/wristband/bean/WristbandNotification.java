/*
 * A plain holder. type is a byte, so only values from -128 to 127 fit, and title and content stay
 * null until set.
 */
package com.garmetor.wristband.bean;

/**
 * 提醒信息：类型、标题与内容
 */
public class WristbandNotification {
    private byte type;
    private String title;
    private String content;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
