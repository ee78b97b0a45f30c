package com.seltavik.jkehrvip.modules.home.model;

import com.google.gson.annotations.SerializedName;
import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * One of the day's tasks on the 今日 tab. The same class is the list response, whose "list" holds
 * the tasks in the order of the day. The type says what the task's button does.
 */
public class TaskItem extends BaseResponse<TaskItem> {
    /** Chat with the health manager. */
    public static final int TYPE_CONTACT_DOCTOR = 1;
    /** Log a cup of water; drinkNum and drinkTarget hold today's count. */
    public static final int TYPE_DRINK = 2;
    /** Measure the heart rate. */
    public static final int TYPE_HEART_RATE = 3;
    /** Read the article at url. */
    public static final int TYPE_INFORMATION = 4;
    /** Blow the windmill. */
    public static final int TYPE_WINDMILL = 5;
    /** Enter a vital sign by voice; inputType is the voice input type. */
    public static final int TYPE_VITAL_SIGN = 6;

    @SerializedName("list")
    private List<TaskItem> list;

    @SerializedName("type")
    private int type;

    /** The part of the day the task belongs to, such as 上午; tasks are grouped under it. */
    @SerializedName("period")
    private String period;

    /** When in the day, such as 08:00. */
    @SerializedName("time")
    private String time;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("drinkNum")
    private int drinkNum;

    @SerializedName("drinkTarget")
    private int drinkTarget;

    @SerializedName("url")
    private String url;

    @SerializedName("inputType")
    private int inputType;

    public List<TaskItem> getList() {
        return list;
    }

    public int getType() {
        return type;
    }

    public String getPeriod() {
        return period;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getDrinkNum() {
        return drinkNum;
    }

    public int getDrinkTarget() {
        return drinkTarget;
    }

    public String getUrl() {
        return url;
    }

    public int getInputType() {
        return inputType;
    }
}
