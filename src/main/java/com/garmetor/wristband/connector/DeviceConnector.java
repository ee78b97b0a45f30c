/*
 * Contract for tracking a wristband link: register connection listeners, query link state and
 * close it.
 */
package com.garmetor.wristband.connector;

/**
 * 手环连接器
 */
public interface DeviceConnector {
    void addConnectorListener(ConnectorListener listener);

    void removeConnectorListener(ConnectorListener listener);

    boolean isConnect();

    void close();
}
