package com.seltavik.jkehrvip.modules.me.report.model;

/**
 * One measured item of an examination module: its name, result, unit and normal range; the last
 * two may be empty.
 */
public class ExaItem {
    private String itemName;
    private String itemResult;
    private String itemUnit;
    private String itemRange;

    public String getItemName() {
        return itemName;
    }

    public String getItemResult() {
        return itemResult;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public String getItemRange() {
        return itemRange;
    }
}
