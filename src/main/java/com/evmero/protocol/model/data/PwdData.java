package com.evmero.protocol.model.data;

import com.evmero.protocol.model.a.z;
import com.evmero.protocol.model.enums.EOprateStauts;

/**
 * The password answer as the SDK builds it; see z.
 */
public class PwdData extends z {

    public PwdData(EOprateStauts status, int deviceNumber, String deviceVersion, String deviceTestVersion) {
        super(status, deviceNumber, deviceVersion, deviceTestVersion);
    }
}
