package com.evmero.protocol.model.data;

import com.evmero.protocol.model.a.af;

/**
 * Today's steps as the SDK builds them; see af.
 */
public class SportData extends af {
}
