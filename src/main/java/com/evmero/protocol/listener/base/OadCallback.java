package com.evmero.protocol.listener.base;

import com.inuker.bluetooth.library.connect.c.i;

/**
 * Result of one write to the watch: code 0 when the write went through.
 */
public interface OadCallback extends i {
}
