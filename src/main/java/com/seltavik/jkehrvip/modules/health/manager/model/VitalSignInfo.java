package com.seltavik.jkehrvip.modules.health.manager.model;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * The newest vital signs of the member. The answer holds one object per sign, each of this same
 * type with only its own values filled: bloodPressure{pressure}, bloodSugar{range}, bodyFat{rate},
 * exercise{calories}, heartRate{times}, sleep{duration, in seconds}, weightObj{weight}, and each a
 * surveyDate. A sign never measured is absent (null).
 */
public class VitalSignInfo extends BaseResponse<VitalSignInfo> {
    private VitalSignInfo bloodPressure;
    private VitalSignInfo bloodSugar;
    private VitalSignInfo bodyFat;
    private VitalSignInfo exercise;
    private VitalSignInfo heartRate;
    private VitalSignInfo sleep;
    private VitalSignInfo weightObj;

    private String pressure;
    private String range;
    private String rate;
    private String calories;
    private String times;
    private String duration;
    private String weight;
    private String surveyDate;

    public VitalSignInfo getBloodPressure() {
        return bloodPressure;
    }

    public VitalSignInfo getBloodSugar() {
        return bloodSugar;
    }

    public VitalSignInfo getBodyFat() {
        return bodyFat;
    }

    public VitalSignInfo getExercise() {
        return exercise;
    }

    public VitalSignInfo getHeartRate() {
        return heartRate;
    }

    public VitalSignInfo getSleep() {
        return sleep;
    }

    public VitalSignInfo getWeightObj() {
        return weightObj;
    }

    public String getPressure() {
        return pressure;
    }

    public String getRange() {
        return range;
    }

    public String getRate() {
        return rate;
    }

    public String getCalories() {
        return calories;
    }

    public String getTimes() {
        return times;
    }

    public String getDuration() {
        return duration;
    }

    public String getWeight() {
        return weight;
    }

    public String getSurveyDate() {
        return surveyDate;
    }
}
