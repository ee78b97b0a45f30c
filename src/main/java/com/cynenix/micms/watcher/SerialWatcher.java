package com.cynenix.micms.watcher;

/**
 * SerialWatcher under the name of the watcher package.
 */
public interface SerialWatcher extends com.cynenix.micms.interfaces.SerialWatcher {
}
