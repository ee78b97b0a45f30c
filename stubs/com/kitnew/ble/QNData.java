/*
 * Stand-in for the QN scale SDK (com.kitnew.ble), which no registry reached here serves.
 * One measurement: the figures the scale sent.
 */
package com.kitnew.ble;

import java.util.ArrayList;
import java.util.List;

public class QNData {
    private final List<QNItemData> items;

    public QNData(List<QNItemData> items) {
        this.items = new ArrayList<>(items);
    }

    public List<QNItemData> getAll() {
        return items;
    }
}
