/*
 * Describes the health summary response as one class that Gson fills by its SerializedName keys,
 * so the Java field names need not match the JSON. The same type is reused at nested levels:
 * healthItems, member and news each hold another HealthInfo carrying whichever keys that section
 * sends. Any key absent at a level leaves its field at its default. The message that
 * HealthPresenter shows on failure comes from the inherited BaseResponse part, not from a field
 * declared here.
 */
package com.seltavik.jkehrvip.modules.health.main.data;

import com.google.gson.annotations.SerializedName;

import com.seltavik.jkehrvip.http.BaseResponse;

public class HealthInfo extends BaseResponse<HealthInfo> {

    /**
     * Read from the completeRate key even though the field is named profilePerfect. When the key
     * is missing, Gson leaves it at 0.
     */
    @SerializedName("completeRate")
    private int profilePerfect;

    /**
     * A nested section reuses HealthInfo itself, so getHealthItems returns another HealthInfo
     * whose own fields hold that section's values, or null when the section is absent.
     */
    @SerializedName("healthItems")
    private HealthInfo healthItems;

    /**
     * Same nesting as healthItems. Only the fields that the member section actually sends are
     * filled, and the rest stay null.
     */
    @SerializedName("member")
    private HealthInfo member;

    /**
     * The news section also nests a HealthInfo. Its title, source, img, newsId, detailUrl and
     * showTime are read from that inner object, not from the outer one.
     */
    @SerializedName("news")
    private HealthInfo news;

    /**
     * Kept as raw strings exactly as received. This class does no parsing, unit conversion or
     * formatting.
     */
    @SerializedName("sport")
    private String sport;

    @SerializedName("sleep")
    private String sleep;

    @SerializedName("bloodPressure")
    private String bloodPressure;

    @SerializedName("img")
    private String img;

    @SerializedName("newsId")
    private String newsId;

    @SerializedName("source")
    private String source;

    @SerializedName("title")
    private String title;

    @SerializedName("detailUrl")
    private String detailUrl;

    @SerializedName("showTime")
    private String showTime;

    /**
     * Accessors only read and write their fields, with no checks. A getter returns null for any
     * key the JSON did not contain.
     */
    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public int getProfilePerfect() {
        return profilePerfect;
    }

    public void setProfilePerfect(int profilePerfect) {
        this.profilePerfect = profilePerfect;
    }

    public HealthInfo getHealthItems() {
        return healthItems;
    }

    public void setHealthItems(HealthInfo healthItems) {
        this.healthItems = healthItems;
    }

    public HealthInfo getMember() {
        return member;
    }

    public void setMember(HealthInfo member) {
        this.member = member;
    }

    public HealthInfo getNews() {
        return news;
    }

    public void setNews(HealthInfo news) {
        this.news = news;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getBloodPressure() {
        return bloodPressure;
    }

    public void setBloodPressure(String bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
