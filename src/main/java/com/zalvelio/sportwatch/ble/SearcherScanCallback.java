package com.zalvelio.sportwatch.ble;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import java.util.List;

/**
 * Passes every advertisement to the searcher's device handler as message 1 (device in obj, RSSI in
 * arg1). A failed scan counts as a stopped one, so the searcher retries.
 */
final class SearcherScanCallback extends ScanCallback {
    private final BluetoothLeSearcher searcher;

    SearcherScanCallback(BluetoothLeSearcher searcher) {
        this.searcher = searcher;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        post(result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            post(result);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        searcher.onScanStop();
    }

    private void post(ScanResult result) {
        searcher.deviceHandler.obtainMessage(1, result.getRssi(), 0, result.getDevice()).sendToTarget();
    }
}
