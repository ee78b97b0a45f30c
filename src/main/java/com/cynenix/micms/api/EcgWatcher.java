package com.cynenix.micms.api;

/**
 * EcgWatcher under the name of the SDK's api package.
 */
public interface EcgWatcher extends com.cynenix.micms.watcher.EcgWatcher {
}
