/*
 * Result of preparing the upgrade file: its path, or an error code.
 */
package com.garmetor.wristband.ota;

/**
 * 升级文件准备结果：文件路径，或错误码
 */
public interface PreparerListener {
    void onPrepared(String dataString);

    void onError(int errorCode);
}
