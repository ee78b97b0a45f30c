/*
 * Hosts a CoAP server on port 5683 inside an Android service: onCreate builds the server,
 * onStartCommand starts it and onDestroy destroys it. connect registers one TopicResource per MAC
 * address under a topic path taken from BleTopics, and disConnect removes it again. Every
 * registered resource answers both GET and POST with "OK". connect and disConnect use coapServer,
 * so they need onCreate to have run first.
 */
package com.torvolio.temp.connector.coap;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.torvolio.temp.connector.bean.ConnectionInfo;
import com.torvolio.temp.connector.callback.ConnectionListener;
import com.torvolio.temp.connector.callback.ErrorListener;
import com.torvolio.temp.connector.utils.BleTopics;

import java.util.HashMap;
import java.util.Map;

import com.torvolio.temp.connector.coap.CoapResource;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class CoapService extends Service {
    private CoapServer coapServer;
    /**
     * Keyed by MAC address; an entry here means that address has a live resource on the server.
     */
    private Map<String, CoapResource> resources = new HashMap<>();
    private Map<String, ConnectionInfo> connectionInfos = new HashMap<>();
    private boolean connected;

    public void connect(String macAddress) {
        connect(macAddress, null, null);
    }

    public void connect(String macAddress, ConnectionListener connectionListener, ErrorListener errorListener) {
        // A repeated connect for the same address returns here, so its listener is not called
        // again.
        if (resources.containsKey(macAddress)) {
            return;
        }
        resources.put(macAddress, new TopicResource(macAddress));
        coapServer.add(resources.get(macAddress));
        // This is one flag for all addresses: any connect sets it and it stays set while any resource remains.
        connected = true;
        // The success callback runs at once, before any request arrives, and both listeners are
        // stored only when connectionListener is given.
        if (connectionListener != null) {
            connectionListener.onConnectSuccess();
            connectionInfos.put(macAddress, new ConnectionInfo(connectionListener, errorListener));
        }
    }

    public void disConnect(String macAddress) {
        if (connectionInfos.containsKey(macAddress)) {
            connectionInfos.remove(macAddress);
        }
        // For an unknown MAC the listeners are still cleared, and nothing is removed
        // from the server.
        if (resources.get(macAddress) == null) {
            return;
        }
        coapServer.remove(resources.get(macAddress));
        resources.remove(macAddress);
        connected = !resources.isEmpty();
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        // The server is only built here; it does not serve requests until onStartCommand calls
        // start.
        coapServer = new CoapServer(5683);
    }

    @Override
    public void onDestroy() {
        coapServer.destroy();
        connectionInfos.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        coapServer.start();
        // START_STICKY asks the system to recreate the service if it is killed, so onStartCommand
        // runs again and restarts the server.
        return START_STICKY;
    }

    public final class LocalBinder extends Binder {
    }

    final class TopicResource extends CoapResource {
        private String macAddress;

        TopicResource(String macAddress) {
            // The resource path comes from the MAC address through BleTopics, so each address gets
            // its own path.
            super(BleTopics.getTopicByMacAddress(macAddress));
            this.macAddress = macAddress;
            getAttributes().setTitle("Hello,Docker");
        }

        @Override
        public final void handleGET(CoapExchange exchange) {
            // GET is routed through POST so both methods give the same reply.
            handlePOST(exchange);
        }


        @Override
        public final void handlePOST(CoapExchange exchange) {
            exchange.respond("OK");
        }
    }
}
