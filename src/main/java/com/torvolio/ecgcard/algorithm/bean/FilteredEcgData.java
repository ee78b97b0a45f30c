/*
 * Holds one batch of filtered samples in a public list, stored as given.
 */
package com.torvolio.ecgcard.algorithm.bean;

import java.util.List;

/**
 * details: 滤波后的一段心电数据
 */

public class FilteredEcgData {
    public List<Float> filteredData;

    public FilteredEcgData(List<Float> filteredData) {
        this.filteredData = filteredData;
    }
}
