/*
 * Receives an asynchronous analysis result; by default the handler ignores it.
 */
package com.torvolio.ecgcard.algorithm.callback;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;

public abstract class AlgorithmCallback {
    public void receiveAlgorithmResult(AlgorithmResult result) {
    }
}
