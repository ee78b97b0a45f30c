/*
 * Stand-in for the Bosma BLE parsing SDK (com.bosma.blesdk), which no registry reached here serves.
 * The user profile and scale address a measure handle is set up with.
 */
package com.bosma.blesdk.business.bean;

public class RequestData {
    private String userid;
    private String height;
    private String age;
    private String gender;
    private String mac;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
