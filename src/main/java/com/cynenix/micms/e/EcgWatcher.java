package com.cynenix.micms.e;

/**
 * EcgWatcher under the name the SDK's callers use.
 */
public interface EcgWatcher extends com.cynenix.micms.api.EcgWatcher {
}
