/*
 * Contract for a serial link: init with a context and handler, connect, and start listening.
 * Frames reach the registered SerialWatchers through notifyWatchers, and write sends bytes out.
 */
package com.cynenix.micms.interfaces;

import android.content.Context;
import android.os.Handler;

/**
 * 串口连接
 */
public interface SerialConnection {
	SerialConnection init(Context context, Handler handler);

	boolean connect();

	void startCOMListener();

	void addWatcher(SerialWatcher watcher);

	void removeWatcher(SerialWatcher watcher);

	void notifyWatchers(byte[] data);

	void disConnect();

	void write(byte[] data);
}
