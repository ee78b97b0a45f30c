package com.dortano.exception;

/**
 * The manifest entry of SN_BluetoothLeService lacks its AccessKey/SecretKey meta-data.
 */
public class AuthKeyException extends RuntimeException {
    public AuthKeyException() {
        super("AccessKey and SecretKey meta-data of SN_BluetoothLeService are missing");
    }
}
