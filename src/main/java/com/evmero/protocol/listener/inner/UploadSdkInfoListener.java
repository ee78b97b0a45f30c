package com.evmero.protocol.listener.inner;

/**
 * Result of an SDK usage upload: the HTTP status and the signature that was sent.
 */
public interface UploadSdkInfoListener {

    void response(int code, String signature);
}
