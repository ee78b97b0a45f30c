/*
 * Handles the reply to an upload from AuthenticateUtils.uploadRecords. It keeps the list that was
 * sent, so a "00" reply can mark exactly those readings as uploaded through
 * BloodSugarDb.markUploaded. A failed request, any other status or an unparsable reply just clears
 * SnBluetoothHandler.autoSyncing.
 */
package com.dortano.upload;

import com.lidroid.sn.exception.HttpException;
import com.lidroid.sn.http.a.d;
import com.lidroid.sn.http.h;
import com.dortano.handler.SnBluetoothHandler;
import com.dortano.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

final class UploadCallback extends d<String> {
    /**
     * The same list passed to uploadRecords, holding BloodSugarData or BloodSugarRecord items.
     */
    private final ArrayList records;

    UploadCallback(ArrayList list){
        this.records = list;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        Logger.log("AuthenticateUtils", "error"+msg);
        SnBluetoothHandler.autoSyncing = false;
    }

    @Override
    public void onSuccess(h<String> responseInfo) {
        Logger.log("AuthenticateUtils", "responseInfo.result:["+responseInfo.a+"]");
        try {
            JSONObject response=new JSONObject(responseInfo.a);
            // On "00", markUploaded clears autoSyncing itself. Other codes release the flag
            // here.
            if("00".equals(response.getString("statusCode"))){
                //标记上传为已上传并传入uploadTime
                BloodSugarDb.markUploaded(records);
            } else {
                SnBluetoothHandler.autoSyncing = false;
            }
        } catch (Exception e) {
            Logger.log("AuthenticateUtils", "error"+e);
            SnBluetoothHandler.autoSyncing = false;
        }
    }
}
