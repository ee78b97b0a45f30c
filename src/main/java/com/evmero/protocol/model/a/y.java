package com.evmero.protocol.model.a;

import com.evmero.protocol.model.data.PersonInfo;
import com.evmero.protocol.model.enums.ESex;

/**
 * PersonInfo under the name apps use.
 */
public class y extends PersonInfo {

    public y(ESex eSex, int height, int weight, int age, int stepAim) {
        super(eSex, height, weight, age, stepAim);
    }
}
