/*
 * Prepares an upgrade file from a string and reports through PreparerListener.
 */
package com.garmetor.wristband.ota;

/**
 * 准备升级文件
 */
public interface Preparer {
    void setListener(PreparerListener listener);

    void prepare(String dataString);

    void release();
}
