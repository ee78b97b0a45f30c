package com.evmero.protocol.model.data;

import com.evmero.protocol.model.a.SportStepData;

/**
 * Today's steps as the SDK builds them; see SportStepData.
 */
public class SportData extends SportStepData {
}
