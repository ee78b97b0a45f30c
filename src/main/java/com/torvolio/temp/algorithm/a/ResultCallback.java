/*
 * Base callback; onComplete is empty until a subclass overrides it.
 */
package com.torvolio.temp.algorithm.a;

/**
 * details:算法处理结果 回调
 */
public abstract class ResultCallback {
    public void onComplete(float currentTemp, int sample, int status) {

    }
}
