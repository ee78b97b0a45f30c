package com.evmero.protocol.c.b;

import com.evmero.protocol.model.a.z;

/**
 * Result of the password check.
 */
public interface aa {

    void onPwdDataChange(z pwdData);
}
