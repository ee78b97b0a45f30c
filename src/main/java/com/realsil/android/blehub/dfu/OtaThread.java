/*
 * Performs one firmware update run on its own thread. It finds the target by scanning when
 * otaWorkMode is 0, or otherwise takes the service's deviceAddress. It then connects and runs the
 * update procedure, retrying as the loop below decides. Failures are reported through
 * finishWithError, and isOtaProcessing is cleared whether run ends normally or through a
 * DfuException.
 */
package com.realsil.android.blehub.dfu;

import android.util.Log;

class OtaThread extends Thread {
    final DfuService service;

    OtaThread(DfuService service) {
        this.service = service;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        Log.i(DfuService.TAG, "ota thread is run, time test of OTA start time " + start);
        int errorCode = 0;
        int retry = 0;
        try {
            if (this.service.otaWorkMode == 0) {
                this.service.scanTargetDevice();
            } else {
                this.service.targetDeviceAddress = this.service.deviceAddress;
            }
            // Errors with bit 0x800 set are retried once; others reset the target and stop
            do {
                // Each pass connects again, because a retry first drops the link through
                // disconnectForRetry.
                this.service.connectTargetDevice();
                try {
                    this.service.executeOtaProcedure();
                    errorCode = 0;
                } catch (DfuException e) {
                    Log.e(DfuService.TAG, "Something error in OTA process, e: " + e);
                    errorCode = e.getErrorNumber();
                    retry++;
                    // Trace: a first error with bit 0x800 (2048) set leaves retry at 1 and goes to
                    // disconnectForRetry. A second such error makes retry 2, so the target is
                    // reset, the run fails, and the check below breaks out. An error without 0x800
                    // resets and fails at once, and the loop condition then ends the loop.
                    if ((errorCode & 2048) == 0 || retry == 2) {
                        Log.e(DfuService.TAG, "RemoteDfuException -> Sending Reset command (Op Code = 0x05)");
                        // opCodeBuffer is a static buffer on the service class; its first byte is
                        // set to reset op code 5 before the buffer is written.
                        DfuService.opCodeBuffer[0] = (byte) 5;
                        try {
                            this.service.writeControlPoint(this.service.bluetoothGatt, this.service.controlPointCharacteristic, DfuService.opCodeBuffer);
                        } catch (DfuException e2) {
                            // A failed reset is only logged, so the connection is still closed and
                            // the original error still reported.
                            Log.e(DfuService.TAG, "Send the reset command have some error, ignore it, error code is: " + e2.getErrorNumber());
                        }
                        this.service.closeConnection();
                        this.service.finishWithError(errorCode);
                    } else {
                        this.service.disconnectForRetry(this.service.bluetoothGatt, errorCode);
                    }
                }
                if (retry >= 2) {
                    break;
                }
            } while ((errorCode & 2048) != 0);
        } catch (DfuException e1) {
            Log.e(DfuService.TAG, "Something error in OTA process, e: " + e1);
            this.service.finishWithError(e1.getErrorNumber());
        }
        this.service.isOtaProcessing = false;
        Log.i(DfuService.TAG, "ota thread is stop, time test of OTA time " + (System.currentTimeMillis() - start) + " ms");
    }
}
