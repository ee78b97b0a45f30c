package com.torvolio.ecgcard.algorithm.bean;

import java.util.List;

/**
 * details: 滤波后的一段心电数据
 */

public class b_2 {
    public List<Float> a;

    public b_2(List<Float> a) {
        this.a = a;
    }
}
