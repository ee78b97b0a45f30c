/*
 * Holds one OperateStatus, set by the constructor and replaceable through setOprateStatus; there
 * is no no-argument constructor, so every instance starts with the status passed in.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.operate.WomenOperater;

/**
 * Outcome of a women's health exchange.
 */
public class WomenData {

    private WomenOperater.OperateStatus oprateStatus;

    public WomenData(WomenOperater.OperateStatus oprateStatus) {
        this.oprateStatus = oprateStatus;
    }

    public WomenOperater.OperateStatus getOprateStatus() {
        return oprateStatus;
    }

    public void setOprateStatus(WomenOperater.OperateStatus oprateStatus) {
        this.oprateStatus = oprateStatus;
    }
}
