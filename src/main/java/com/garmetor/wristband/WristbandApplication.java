/*
 * Static entry point: init builds one BandConnection and gives it to the connector and the
 * performer, while the scanner gets only the application. Only the first init takes effect; before
 * it, every getter returns null.
 */
package com.garmetor.wristband;

import android.app.Application;

/**
 * 手环 SDK 入口：init 之后取得扫描器、连接器与命令执行器，三者共用一个手环连接。
 */
public class WristbandApplication {
    private static Application application;
    private static BandConnection connection;
    private static com.garmetor.wristband.f.WristbandScanner scanner;
    private static com.garmetor.wristband.c.WristbandConnector connector;
    private static com.garmetor.wristband.e.WristbandPerformer performer;

    private WristbandApplication() {
    }

    public static synchronized void init(Application app) {
        // A repeat init is ignored, so the getters keep returning the first instances.
        if (application != null) {
            return;
        }
        application = app;
        connection = new BandConnection(app);
        scanner = new com.garmetor.wristband.f.WristbandScanner(app);
        connector = new com.garmetor.wristband.c.WristbandConnector(connection);
        performer = new com.garmetor.wristband.e.WristbandPerformer(connection);
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * 打开后收发的帧写入日志
     */
    public static void setDebugEnable(boolean enable) {
        // Needs init first, since connection is null until then.
        connection.sender.setDebug(enable);
    }

    public static com.garmetor.wristband.f.WristbandScanner getDeviceScanner() {
        return scanner;
    }

    public static com.garmetor.wristband.c.WristbandConnector getDeviceConnector() {
        return connector;
    }

    public static com.garmetor.wristband.e.WristbandPerformer getDevicePerformer() {
        return performer;
    }
}
