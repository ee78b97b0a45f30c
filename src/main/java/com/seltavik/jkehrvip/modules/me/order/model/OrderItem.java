/*
 * Serves as both the order-list response and each entry in it. The top-level object parsed by Gson
 * is read only for its orderList, whose elements are again OrderItem instances carrying one
 * order's status codes, product info, quantity and price. Extending BaseResponse lets the same
 * top-level object also hand its message to the failure path in OrderFragmentPresenter.
 */
package com.seltavik.jkehrvip.modules.me.order.model;

import com.google.gson.annotations.SerializedName;
import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

public class OrderItem extends BaseResponse<OrderItem> {

    /**
     * Integer id, kept apart from the order number, which is the separate String orderSn.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("status")
    private int status;
    @SerializedName("subStatus")
    private int subStatus;
    @SerializedName("refundStatus")
    private int refundStatus;
    @SerializedName("orderSn")
    private String orderSn;
    @SerializedName("attrDesp")
    private String attrDesp;
    @SerializedName("attrName")
    private String attrName;
    @SerializedName("attrSpec")
    private String attrSpec;
    /**
     * The JSON key count is stored as buyNum but exposed through getCount and setCount, so the
     * accessor names follow the JSON key, not the field.
     */
    @SerializedName("count")
    private int buyNum;
    /**
     * Kept as a long with no scaling, matching OrderDetail.totalAmount, which reads the same
     * totalPrice key.
     */
    @SerializedName("totalPrice")
    private long totalPrice;
    @SerializedName("img")
    private String img;
    @SerializedName("title")
    private String title;
    @SerializedName("skuId")
    private String skuId;

    /**
     * Only the outer object's list is read by OrderFragmentPresenter, which passes it to the view
     * without a null check, so a response lacking this key delivers null.
     */
    @SerializedName("orderList")
    private List<OrderItem> orderList;

    public String getAttrDesp() {
        return attrDesp;
    }

    public String getAttrName() {
        return attrName;
    }

    public String getAttrSpec() {
        return attrSpec;
    }

    public int getCount() {
        return buyNum;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public List<OrderItem> getOrderList() {
        return orderList;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public String getSkuId() {
        return skuId;
    }

    public int getStatus() {
        return status;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public void setAttrDesp(String attrDesp) {
        this.attrDesp = attrDesp;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public void setAttrSpec(String attrSpec) {
        this.attrSpec = attrSpec;
    }

    public void setCount(int count) {
        this.buyNum = count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setOrderList(List<OrderItem> orderList) {
        this.orderList = orderList;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }
}
