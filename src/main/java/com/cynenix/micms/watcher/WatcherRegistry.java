package com.cynenix.micms.watcher;

import java.util.List;

/**
 * 心电观察者的注册与通知
 */
public interface WatcherRegistry {
	void addWatcher(EcgWatcher watcher);

	void removeWatcher(EcgWatcher watcher);

	void removeAll();

	void notifyWatchers(List<Short> data, boolean isLeadOff, short type);
}
