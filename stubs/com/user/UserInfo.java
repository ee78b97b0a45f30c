// Stand-in for the user profile bean of the wristband vendor's SDK (com.user), which is not served
// by any registry reached here. It carries the user data that binding and login send to the band.
package com.user;

import java.util.Date;

public class UserInfo {
    private int id;
    private int height;
    private int weight;
    private Date birthday;
    private boolean wearLeft;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public boolean isWearLeft() {
        return wearLeft;
    }

    public void setWearLeft(boolean wearLeft) {
        this.wearLeft = wearLeft;
    }
}
