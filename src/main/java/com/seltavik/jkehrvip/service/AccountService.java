package com.seltavik.jkehrvip.service;

import com.seltavik.jkehrvip.sync.ImLoginHelper;

/**
 * The chat login under its second name.
 */
public class AccountService extends ImLoginHelper {
}
