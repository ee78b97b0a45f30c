package com.evmero.protocol.model.data;

import com.evmero.protocol.model.a.FunctionDeviceSupportData;

/**
 * The watch's supported functions as the SDK builds them; see FunctionDeviceSupportData.
 */
public class FunctionSupportData extends FunctionDeviceSupportData {
}
