/*
 * Stand-in for the TangPlus glucose meter SDK (com.a91jkys.diebetes), which no registry reached here serves.
 * One stored reading: when it was taken and the glucose value in hundredths of a mmol/L.
 */
package com.a91jkys.diebetes;

import java.util.Date;

public class DiebetesPlusData {
    private final Date time;
    private final Integer value;

    public DiebetesPlusData(Date time, Integer value) {
        this.time = time;
        this.value = value;
    }

    public Date getTime() {
        return time;
    }

    public Integer getValue() {
        return value;
    }
}
