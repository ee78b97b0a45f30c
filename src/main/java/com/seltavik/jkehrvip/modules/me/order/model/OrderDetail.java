/*
 * Holds one order's full detail as parsed from JSON by Gson, with each @SerializedName key mapped
 * onto a field whose Java name often differs from it (orderSn becomes orderNo, count becomes
 * buyNum, totalPrice becomes totalAmount). Because it extends BaseResponse typed on itself, one
 * object carries both the order data and the response envelope. That is why OrderDetailPresenter
 * can read getMessage() from it on failure and pass it straight to the view on success. Keys
 * missing from the JSON leave fields at 0 or null.
 */
package com.seltavik.jkehrvip.modules.me.order.model;

import com.google.gson.annotations.SerializedName;
import com.seltavik.jkehrvip.http.BaseResponse;

public class OrderDetail extends BaseResponse<OrderDetail> {

    /**
     * The three integer status codes use the same JSON keys as OrderItem and are stored as raw
     * numbers, with no mapping to names in this class.
     */
    @SerializedName("status")
    private int orderStatus;
    @SerializedName("subStatus")
    private int orderSubStatus;
    @SerializedName("refundStatus")
    private int refundStatus;
    @SerializedName("orderSn")
    private String orderNo;
    /**
     * Creation, payment and completion times are held as long values, so an absent key reads as 0
     * rather than null.
     */
    @SerializedName("orderLongTime")
    private long createTime;
    @SerializedName("payLongtime")
    private long paymentTime;
    /**
     * Unlike the other three times, delivery time is kept as a String exactly as received, so
     * callers cannot handle it the same way as the long timestamps.
     */
    @SerializedName("deliveryTime")
    private String deliveryTime;
    @SerializedName("dealLongTime")
    private long completeTime;
    /**
     * Read from the buyerMessage key and exposed as orderRemarks; null when the JSON has no such
     * key.
     */
    @SerializedName("buyerMessage")
    private String orderRemarks;
    @SerializedName("img")
    private String commodityImg;
    @SerializedName("attrDesp")
    private String commodityDesc;
    @SerializedName("title")
    private String commodityTitle;
    @SerializedName("count")
    private int buyNum;
    /**
     * Total price is a long with no scaling applied here, so it can hold no fractional part and is
     * used exactly as the server sends it.
     */
    @SerializedName("totalPrice")
    private long totalAmount;

    /**
     * Recipient name, phone and full address text come as three flat keys rather than a nested
     * object.
     */
    @SerializedName("addressName")
    private String addressee;
    @SerializedName("mobilePhone")
    private String addresseePhone;
    @SerializedName("addressDetailed")
    private String address;

    /**
     * Courier name and tracking number; both stay null when the JSON has no such keys.
     */
    @SerializedName("companyName")
    private String expressCompany;
    @SerializedName("trackingNumber")
    private String expressNo;

    public String getAddress() {
        return address;
    }

    public String getAddressee() {
        return addressee;
    }

    public String getAddresseePhone() {
        return addresseePhone;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public String getCommodityDesc() {
        return commodityDesc;
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public String getCommodityTitle() {
        return commodityTitle;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderRemarks() {
        return orderRemarks;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getOrderSubStatus() {
        return orderSubStatus;
    }

    public long getPaymentTime() {
        return paymentTime;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public void setAddresseePhone(String addresseePhone) {
        this.addresseePhone = addresseePhone;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCommodityDesc(String commodityDesc) {
        this.commodityDesc = commodityDesc;
    }

    public void setCommodityImg(String commodityImg) {
        this.commodityImg = commodityImg;
    }

    public void setCommodityTitle(String commodityTitle) {
        this.commodityTitle = commodityTitle;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderRemarks(String orderRemarks) {
        this.orderRemarks = orderRemarks;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderSubStatus(int orderSubStatus) {
        this.orderSubStatus = orderSubStatus;
    }

    public void setPaymentTime(long paymentTime) {
        this.paymentTime = paymentTime;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }
}
