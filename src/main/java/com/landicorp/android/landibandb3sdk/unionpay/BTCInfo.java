/*
 * Immutable holder: the constructor takes the ten fields in their declaration order, and each
 * getter returns its field unchanged. Nothing here parses, trims or checks the values, so null or
 * empty strings given by the caller come back out as they were. Every field is final, so an
 * instance cannot change after it is built.
 */
package com.landicorp.android.landibandb3sdk.unionpay;

/**
 * The fields of a UnionPay BTC information string for one secure element.
 */
public class BTCInfo {

    private final String constantMark;

    private final String protocalVersionNo;

    private final String cosInfo;

    private final String hardwareConfigurationFlag;

    private final String carrierIssuer;

    private final String securityCarrierType;

    private final String businessImplementationModel;

    private final String SEManufacturer;

    private final String batchNum;

    private final String seId;

    /**
     * The ten parameters are all Strings in field order, so swapping two neighbours, such as
     * batchNum and seId, still compiles but mixes up the fields; callers must keep this exact
     * order.
     */
    public BTCInfo(String constantMark, String protocalVersionNo, String cosInfo, String hardwareConfigurationFlag, String carrierIssuer, String securityCarrierType, String businessImplementationModel, String SEManufacturer, String batchNum, String seId) {
        this.constantMark = constantMark;
        this.protocalVersionNo = protocalVersionNo;
        this.cosInfo = cosInfo;
        this.hardwareConfigurationFlag = hardwareConfigurationFlag;
        this.carrierIssuer = carrierIssuer;
        this.securityCarrierType = securityCarrierType;
        this.businessImplementationModel = businessImplementationModel;
        this.SEManufacturer = SEManufacturer;
        this.batchNum = batchNum;
        this.seId = seId;
    }

    public String getConstantMark() {
        return constantMark;
    }

    public String getProtocalVersionNo() {
        return protocalVersionNo;
    }

    public String getCosInfo() {
        return cosInfo;
    }

    public String getHardwareConfigurationFlag() {
        return hardwareConfigurationFlag;
    }

    public String getCarrierIssuer() {
        return carrierIssuer;
    }

    public String getSecurityCarrierType() {
        return securityCarrierType;
    }

    public String getBusinessImplementationModel() {
        return businessImplementationModel;
    }

    public String getSEManufacturer() {
        return SEManufacturer;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public String getSeId() {
        return seId;
    }
}
