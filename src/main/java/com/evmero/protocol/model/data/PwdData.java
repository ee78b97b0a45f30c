package com.evmero.protocol.model.data;

import com.evmero.protocol.model.a.PwdAnswer;
import com.evmero.protocol.model.enums.EOprateStauts;

/**
 * The password answer as the SDK builds it; see PwdAnswer.
 */
public class PwdData extends PwdAnswer {

    public PwdData(EOprateStauts status, int deviceNumber, String deviceVersion, String deviceTestVersion) {
        super(status, deviceNumber, deviceVersion, deviceTestVersion);
    }
}
