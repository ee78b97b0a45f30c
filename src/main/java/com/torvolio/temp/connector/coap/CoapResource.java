/*
 * A Californium CoAP resource created with a given name and no added behaviour.
 */
package com.torvolio.temp.connector.coap;

/**
 * 体温贴的 CoAP 资源，名称为设备的 topic
 */
public class CoapResource extends org.eclipse.californium.core.CoapResource {

    public CoapResource(String name) {
        super(name);
    }
}
