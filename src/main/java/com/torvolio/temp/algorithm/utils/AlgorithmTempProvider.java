/*
 * Implements TempProvider by forwarding both calls to AlgorithmHelper; the list overload first
 * copies the floats into a primitive array.
 */
package com.torvolio.temp.algorithm.utils;

import com.torvolio.temp.algorithm.a.TempProvider;
import com.torvolio.temp.algorithm.bean.TempImg;
import com.torvolio.temp.algorithm.bean.TempResult;

import java.util.List;

/**
 * details: 体温模块算法接口提供实现
 */
public class AlgorithmTempProvider implements TempProvider {
    @Override
    public TempResult getTemp(float average, int tailTemp, int resetStatus, int sample, int status) {
        return AlgorithmHelper.getTemp(average, tailTemp, resetStatus, sample, status);
    }

    @Override
    public TempImg getTemp(List<Float> bytes, TempImg tempImg) {
        // Unboxes each element into an array of the same size; a null element throws
        // NullPointerException on unboxing.
        float[] data = new float[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            data[i] = bytes.get(i);
        }
        return AlgorithmHelper.getTempOld(data, tempImg);
    }

}
