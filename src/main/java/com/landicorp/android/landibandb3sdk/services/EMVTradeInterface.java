package com.landicorp.android.landibandb3sdk.services;

import java.io.ByteArrayOutputStream;

/**
 * Access to the payment side of the band, in two sets. The transport set (the app's side, through
 * the device service) sends APDUs to the card and runs EMV kernel operations with their input and
 * output; the kernel set (the service's side) runs the band's EMV kernel directly. An
 * implementation offers one set; the methods of the other answer -1.
 */
public interface EMVTradeInterface {

    default int getReturnCode() {
        return -1;
    }

    default int transmitWithParams(int cla, int ins, byte[] data, int le, ByteArrayOutputStream output) {
        return -1;
    }

    default int readSegment(int length, ByteArrayOutputStream output) {
        return -1;
    }

    default int readAll(ByteArrayOutputStream output) {
        return -1;
    }

    default int sendBytes(byte[] data) {
        return -1;
    }

    default int sendBytesWithIndex(byte[] data, int index) {
        return -1;
    }

    default int transmit(byte[] apdu, ByteArrayOutputStream output) {
        return -1;
    }

    default int getStatusCode() {
        return -1;
    }

    default int readData(int length, ByteArrayOutputStream output) {
        return -1;
    }

    default int sendBytesNoStream(byte[] data) {
        return -1;
    }

    default int readDataWithInput(byte[] data, ByteArrayOutputStream output) {
        return -1;
    }

    default int getStateCode() {
        return -1;
    }

    default int getCount() {
        return -1;
    }

    default int emvInit() {
        return -1;
    }

    default int startTrade(int merchantIndex, int transType, byte[] timeStamp, int bizType, ByteArrayOutputStream pbocData) {
        return -1;
    }

    default int getKernelVersion(int id, ByteArrayOutputStream errMsg) {
        return -1;
    }

    default int getTradeLog(ByteArrayOutputStream outLog) {
        return -1;
    }

    default int addAid(byte[] aidItem) {
        return -1;
    }

    default int addAidWithIndex(byte[] aidItem, int id) {
        return -1;
    }

    default int secondIssuance(byte[] script, ByteArrayOutputStream outData) {
        return -1;
    }

    default int clearAids() {
        return -1;
    }

    default int continueTrade(int id, ByteArrayOutputStream pbocData) {
        return -1;
    }

    default int addPuk(byte[] pukItem) {
        return -1;
    }

    default int getDolData(byte[] dol, ByteArrayOutputStream res) {
        return -1;
    }

    default int clearPuks() {
        return -1;
    }

    default int stopTrade() {
        return -1;
    }
}
