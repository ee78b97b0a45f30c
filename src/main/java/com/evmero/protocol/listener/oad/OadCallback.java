package com.evmero.protocol.listener.oad;

/**
 * Progress of a firmware check: the server's version, the download, and the outcome. Failure
 * codes: 13 no usable version on the server, 14 the watch is up to date, 15 the file is missing,
 * 16 the file does not match its MD5.
 */
public interface OadCallback extends OadListener {

    void onNetVersionInfo(int deviceNumber, String deviceVersion, String des);

    void onDownLoadOadFile(float progress);

    void onCheckSuccess(String filePath);

    void onCheckFail(int code);
}
