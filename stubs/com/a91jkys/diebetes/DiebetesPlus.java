/*
 * Stand-in for the TangPlus glucose meter SDK (com.a91jkys.diebetes), which no registry reached here serves.
 * A meter that a scan found, holding the readings stored in it. A run or test hands the meter in
 * (DiebetesPlusService.attach) with the readings it holds; readData gives them newest first.
 */
package com.a91jkys.diebetes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiebetesPlus {
    private final String mac;
    private final List<DiebetesPlusData> readings;
    private ExampleListener progressListener;
    private volatile boolean closed;

    public DiebetesPlus(String mac, List<DiebetesPlusData> readings) {
        this.mac = mac;
        this.readings = new ArrayList<>(readings);
    }

    /** A fresh session with the same meter, as each scan opens one. */
    DiebetesPlus newSession() {
        return new DiebetesPlus(mac, readings);
    }

    public String getMac() {
        return mac;
    }

    public void onProgress(ExampleListener listener) {
        this.progressListener = listener;
    }

    public List<DiebetesPlusData> readData() throws DiebetesPlusException {
        if (closed) {
            throw new DiebetesPlusException("meter closed");
        }
        List<DiebetesPlusData> list = new ArrayList<>(readings);
        Collections.sort(list, new Comparator<DiebetesPlusData>() {
            @Override
            public int compare(DiebetesPlusData a, DiebetesPlusData b) {
                return b.getTime().compareTo(a.getTime());
            }
        });
        for (int i = 0; i < list.size(); i++) {
            if (progressListener != null) {
                progressListener.onProgress(i + 1, list.size());
            }
        }
        return list;
    }

    public void close() {
        closed = true;
    }
}
