package com.dortano.handler;

import com.dortano.upload.AuthenticateUtils;
import com.dortano.upload.BloodSugarDb;
import com.dortano.upload.BloodSugarRecord;

import java.util.ArrayList;

/**
 * Uploads the readings not yet uploaded. Without a valid token it first asks for one, and the
 * token's arrival (8209) starts the sync again. autoSyncing is released when there is nothing to
 * do, or by the upload's callback.
 */
public class SyncTask implements Runnable {
    private final SnBluetoothHandler handler;

    public SyncTask(SnBluetoothHandler handler) {
        this.handler = handler;
    }

    /**
     * The readings waiting for upload (at most 100), or null when there are none.
     */
    public static ArrayList<BloodSugarRecord> getPendingData() {
        ArrayList<BloodSugarRecord> pending = BloodSugarDb.findUnuploaded();
        return pending == null || pending.isEmpty() ? null : pending;
    }

    @Override
    public void run() {
        ArrayList<BloodSugarRecord> pending = getPendingData();
        if (pending == null) {
            SnBluetoothHandler.autoSyncing = false;
            return;
        }
        if (!BloodSugarDb.isAuthorized()) {
            SnBluetoothHandler.autoSyncing = false;
            AuthenticateUtils.authenticate(8209);
            return;
        }
        AuthenticateUtils.uploadRecords(pending);
    }
}
