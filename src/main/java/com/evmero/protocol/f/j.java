package com.evmero.protocol.f;

import com.evmero.protocol.util.LogUtil;

/**
 * LogUtil under the name apps use.
 */
public class j extends LogUtil {
}
