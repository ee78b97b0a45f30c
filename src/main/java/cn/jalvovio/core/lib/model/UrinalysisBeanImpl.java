/*
 * Exposes seven strip values as strings through UrinalysisBean; the class has no setters or
 * constructor, so none of its own code assigns the fields, which stay null until something outside
 * its methods writes them.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.UrinalysisBean;

/**
 * A urine test strip result.
 */
public class UrinalysisBeanImpl extends DataBeanImpl implements UrinalysisBean {
    private String acr;
    private String bld;
    private String cr;
    private String ma;
    private String ph;
    private String pro;
    private String sg;

    public String getAcr() {
        return acr;
    }

    public String getBld() {
        return bld;
    }

    public String getCr() {
        return cr;
    }

    public String getMa() {
        return ma;
    }

    public String getPh() {
        return ph;
    }

    public String getPro() {
        return pro;
    }

    public String getSg() {
        return sg;
    }
}
