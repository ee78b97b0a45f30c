package com.cynenix.micms.e;

/**
 * EcgCallback under the name the SDK's callers use.
 */
public interface EcgCallback extends com.cynenix.micms.api.EcgCallback {
}
