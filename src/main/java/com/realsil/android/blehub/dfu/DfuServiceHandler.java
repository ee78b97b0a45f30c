/*
 * Dispatches the DFU service's messages by their what code. Code 1 creates and starts a new
 * OtaThread for the service, and codes 2 to 5 pass their code and arg1 to handleStateMessage. Any
 * other code is only logged before being passed to the base Handler.
 */
package com.realsil.android.blehub.dfu;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DfuServiceHandler extends Handler {
    final DfuService service;

    DfuServiceHandler(DfuService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d(DfuService.TAG, "MSG No " + msg.what);
        switch (msg.what) {
            case 1:
                // Each code-1 message replaces service.otaThread with a fresh thread, since a
                // finished Thread cannot be started again.
                this.service.otaThread = new OtaThread(this.service);
                this.service.otaThread.start();
                break;
            case 2:
                this.service.handleStateMessage(2, msg.arg1);
                break;
            case 3:
                this.service.handleStateMessage(3, msg.arg1);
                break;
            case 4:
                this.service.handleStateMessage(4, msg.arg1);
                break;
            case 5:
                this.service.handleStateMessage(5, msg.arg1);
                break;
        }
        super.handleMessage(msg);
    }
}
