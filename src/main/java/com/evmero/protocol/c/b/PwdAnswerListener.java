package com.evmero.protocol.c.b;

import com.evmero.protocol.model.a.PwdAnswer;

/**
 * Result of the password check.
 */
public interface PwdAnswerListener {

    void onPwdDataChange(PwdAnswer pwdData);
}
