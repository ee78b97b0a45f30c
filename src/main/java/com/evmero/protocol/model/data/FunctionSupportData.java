package com.evmero.protocol.model.data;

import com.evmero.protocol.model.a.l;

/**
 * The watch's supported functions as the SDK builds them; see l.
 */
public class FunctionSupportData extends l {
}
