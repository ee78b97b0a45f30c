/*
 * Handles the reply to the POST sent by AuthenticateUtils.authenticate. A network failure, or a
 * reply that cannot be parsed or lacks a field, is logged and reported to ErrorHandler. A reply
 * whose statusCode is "00" becomes a TokenInfo for the connected device and is saved through
 * BloodSugarDb.saveToken, after which the optional action code goes to ResultDispatcher. Any other
 * statusCode is only logged.
 */
package com.dortano.upload;

import com.lidroid.sn.exception.HttpException;
import com.lidroid.sn.http.a.d;
import com.lidroid.sn.http.h;
import com.dortano.f.ResultDispatcher;
import com.dortano.config.DeviceManager2;
import com.dortano.handler.ErrorHandler;
import com.dortano.handler.SnBluetoothHandler;
import com.dortano.util.Logger;

import org.json.JSONObject;

final class AuthCallback extends d<String> {
    /**
     * Action code to dispatch after the token is saved; null means nothing is dispatched.
     */
    private final Integer action;

    AuthCallback(Integer action){
        this.action = action;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        Logger.log("AuthenticateUtils", "error"+msg);
        ErrorHandler.report(8205, 16);
    }

    @Override
    public void onSuccess(h<String> responseInfo) {
        Logger.log("AuthenticateUtils", "responseInfo.result received");
        try {
            JSONObject response=new JSONObject(responseInfo.a);
            Logger.log("AuthenticateUtils", "statusCode:"+response.optString("statusCode"));
            String statusCode = response.getString("statusCode");
            if("00".equals(statusCode)){
                TokenInfo info=new TokenInfo();
                String accessToken = response.getString("accessToken");
                String tokenExpire = response.getString("accessTokenExpire");
                String sessionKey = response.getString("sessionKey");
                info.setAccessToken(accessToken);
                // Long.valueOf makes a non-numeric expiry throw into the catch below, so no token
                // is saved; a value such as "0100" is stored as "100".
                info.setTokenExpire(Long.valueOf(tokenExpire)+"");
                info.setSessionKey(sessionKey);
                info.setMacAddress(DeviceManager2.getDevice().getAddress());
                info.setBleDevice(SnBluetoothHandler.isBleState());
                BloodSugarDb.saveToken(info);
                if(this.action!=null) {
                    ResultDispatcher.dispatch(this.action.intValue());
                }
            }
        } catch (Exception e) {
            Logger.log("AuthenticateUtils", "error"+e);
            ErrorHandler.report(8205, 16);
        }
    }
}
