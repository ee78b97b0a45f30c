/*
 * The same class serves as the whole answer and as each entry in it: the answer is read through
 * getList, and each entry through the other three getters.
 */
package com.seltavik.jkehrvip.modules.me.report.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The parts (modules) of one physical examination: list of {physicalId, modelCode, modelName}.
 */
public class PhysicalModel extends BaseResponse<PhysicalModel> {
    private List<PhysicalModel> list;
    private long physicalId;
    private String modelCode;
    private String modelName;

    public List<PhysicalModel> getList() {
        return list;
    }

    public long getPhysicalId() {
        return physicalId;
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getModelName() {
        return modelName;
    }
}
