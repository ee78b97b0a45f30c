package com.evmero.protocol.model.datas;

/**
 * model.data.DateBean under the name the settings use.
 */
public class DateBean extends com.evmero.protocol.model.data.DateBean {

    public DateBean(int year, int month, int day, int hour, int minute) {
        super(year, month, day, hour, minute);
    }
}
