/*
 * Builds a women's health setting whose constructors choose which fields are filled and reject
 * invalid dates via DateUtils.isDateVailt with IllegalArgumentException. One path sets status,
 * period length, interval and last period date; a second adds baby sex and birthday on top of it;
 * a third sets status, last period date and confinement day only. Fields are private and exposed
 * only through getters, so the chosen constructor fixes the content.
 */
package com.evmero.protocol.model.setting;

import com.evmero.protocol.model.datas.DateBean;
import com.evmero.protocol.model.enums.ESex;
import com.evmero.protocol.model.enums.EWomenStatus;
import com.evmero.protocol.util.DateUtils;

/**
 * 女性的设置
 */
public class WomenSetting {

    private EWomenStatus womenStatus;
    /**
     * Both are plain ints with no range check; the confinement-day constructor leaves them at 0.
     */
    private int menseLength, menesInterval;
    private DateBean menesLasterday;
    /**
     * Null unless the baby constructor is used.
     */
    private ESex babySex;
    private DateBean babyBirthday;

    /**
     * Null unless the confinement-day constructor is used.
     */
    private DateBean confinementDay;

    public WomenSetting(EWomenStatus womenStatus, int menseLength, int menesInterval,
                        DateBean menesLasterday
    ) {
        if (!DateUtils.isDateVailt(menesLasterday)) {
            throw new IllegalArgumentException("日期不合法");
        }
        this.womenStatus = womenStatus;
        this.menseLength = menseLength;
        this.menesInterval = menesInterval;
        this.menesLasterday = menesLasterday;
    }

    public WomenSetting(EWomenStatus womenStatus, int menseLength, int menesInterval,
                        DateBean menesLasterday,
                        ESex babySex, DateBean babyBirthday) {
        // Chaining runs the period-date check first, so a bad last period date fails before the
        // baby birthday is examined and before any baby field is set.
        this(womenStatus, menseLength, menesInterval, menesLasterday);


        if (!DateUtils.isDateVailt(babyBirthday)) {
            throw new IllegalArgumentException("baby日期不合法");
        }
        this.babySex = babySex;
        this.babyBirthday = babyBirthday;
    }


    public WomenSetting(EWomenStatus womenStatus,
                        DateBean menesLasterday,
                        DateBean confinementDay) {
        if (!DateUtils.isDateVailt(menesLasterday)) {
            throw new IllegalArgumentException("最近一次月份经日期不合法");
        }
        if (!DateUtils.isDateVailt(confinementDay)) {
            throw new IllegalArgumentException("预产期日期不合法");
        }

        // No sex or birthday is taken here, so getBabySex and getBabyBirthday return null for this
        // object.
        this.womenStatus = womenStatus;

        this.menesLasterday = menesLasterday;
        this.confinementDay = confinementDay;
    }

    public DateBean getBabyBirthday() {
        return babyBirthday;
    }

    public ESex getBabySex() {
        return babySex;
    }

    public DateBean getConfinementDay() {
        return confinementDay;
    }

    public int getMenesInterval() {
        return menesInterval;
    }

    public DateBean getMenesLasterday() {
        return menesLasterday;
    }

    public int getMenseLength() {
        return menseLength;
    }

    public EWomenStatus getWomenStatus() {
        return womenStatus;
    }


    @Override
    public String toString() {
        return "WomenSetting{" +
                "womenStatus=" + womenStatus +
                ", menseLength=" + menseLength +
                ", menesInterval=" + menesInterval +
                ", menesLasterday=" + menesLasterday +
                ", babySex=" + babySex +
                ", babyBirthday=" + babyBirthday +
                ", confinementDay=" + confinementDay +
                '}';
    }
}
