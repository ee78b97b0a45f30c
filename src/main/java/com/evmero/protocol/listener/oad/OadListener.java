package com.evmero.protocol.listener.oad;

/**
 * Told the address of the watch to upgrade once it is in OAD mode.
 */
public interface OadListener {

    void findOadDevice(String address);
}
