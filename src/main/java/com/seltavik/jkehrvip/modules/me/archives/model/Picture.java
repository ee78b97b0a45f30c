/*
 * Carries a picture's address and time between screens as a Parcelable, so a list of them can
 * travel in an intent extra to the picture browser.
 */
package com.seltavik.jkehrvip.modules.me.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture handed to the picture browser: its address and the time it was taken or uploaded.
 */
public class Picture implements Parcelable {
    private String url;
    private String time;

    /**
     * Reads url then time, the same order in which writeToParcel writes them; changing one order
     * without the other swaps the two fields.
     */
    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            Picture picture = new Picture();
            picture.url = in.readString();
            picture.time = in.readString();
            return picture;
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(time);
    }
}
