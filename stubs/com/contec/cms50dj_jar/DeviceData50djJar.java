/*
 * Stand-in for the oximeter data holder of the contec CMS50D-J library (com.contec.cms50dj_jar),
 * which no registry reached here serves: the SpO2 records DevicePackManager collected, each a
 * byte[8] (year, month, day, hour, minute, second, SpO2, pulse).
 */
package com.contec.cms50dj_jar;

import java.util.ArrayList;
import java.util.List;

public class DeviceData50djJar {

    private final List<Object> mSp02DataList = new ArrayList<Object>();

    public List<Object> getmSp02DataList() {
        return mSp02DataList;
    }

    @Override
    public String toString() {
        return "SpO2 records: " + mSp02DataList.size();
    }
}
