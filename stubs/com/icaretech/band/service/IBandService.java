/*
 * Stand-in for the iCare band SDK (com.icaretech.band), which no registry reached here serves.
 * What BandService does, and the listeners it tells.
 */
package com.icaretech.band.service;

import android.content.Context;

import com.icaretech.band.model.BodyInfoBean;
import com.icaretech.band.model.ICTDeviceScanBean;
import com.icaretech.band.model.SportBean;

import java.util.List;

public interface IBandService {
    interface ICTBandListener {
        /** 0 when the vendor key was taken. */
        void validateResult(int code);
    }

    interface DiscoveryICTBandListener {
        void discoveryICTBand(ICTDeviceScanBean bean);
    }

    interface ConnectedICTBandStateListener {
        /** 0 connected, 1 failed or disconnected. */
        void connectedState(int status);
    }

    interface PasswordAuthenticationListener {
        /** 0 when the band took the password. */
        void passwordAuthenticationState(int state);
    }

    interface ICTBandMeasureListener {
        void measureDatas(List<BodyInfoBean> list);
    }

    interface ICTBandSportListener {
        /** null when the band has no activity figures. */
        void receiveSportData(SportBean sport);
    }

    void setDEBUG(boolean debug);

    void initWithVendorKey(Context context, String vendorKey, ICTBandListener listener);

    void startScanWithICTBandType(int[] bandTypes, DiscoveryICTBandListener listener);

    void stopScanning();

    void connectICTBand(ICTDeviceScanBean bean, ConnectedICTBandStateListener listener);

    void disconnectICTBand();

    void requestAuthenticationPwd();

    void sendWithPwdToBand(String password, PasswordAuthenticationListener listener);

    void beginMeasuring(short items, int mode, ICTBandMeasureListener listener);

    void getSportsData(ICTBandSportListener listener);
}
