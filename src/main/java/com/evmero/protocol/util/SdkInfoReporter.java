/*
 * Builds one map from a fixed protocol version, caller-supplied values, phone details and device
 * parameters, and joins it into a "key=value&" string that serves as a signature. The map is
 * posted to the "system/addsdkuserinfo" endpoint only when that signature differs from the one the
 * caller passes in. The listener then receives the response code together with the new signature.
 */
package com.evmero.protocol.util;

import android.os.Build;

import com.evmero.protocol.http.HttpUtil;
import com.evmero.protocol.listener.inner.UploadSdkInfoListener;
import com.evmero.protocol.model.data.PwdData;

import java.util.HashMap;
import java.util.Map;

public class SdkInfoReporter {

    private Map<String, String> getPhoneInfo() {
        Map<String, String> map = new HashMap<>();
        // Prefixing with "" makes a null Build field appear as the text "null" instead of a null
        // map value.
        String phoneModel = "" + Build.MODEL;
        String phoneVersion = "" + Build.VERSION.RELEASE;
        String phoneGoogleSDK = "" + Build.VERSION.SDK_INT;
        map.put("PhoneModel", phoneModel);
        map.put("PhoneVersion", phoneVersion);
        map.put("PhoneGoogleSDK", phoneGoogleSDK);
        LogUtil.i("phoneModel=" + Build.MODEL + ",phoneVersion=" + Build.VERSION.RELEASE + ",phoneGoogleSDK=" + Build.VERSION.SDK_INT);
        return map;
    }


    private Map<String, String> getDeviceParams(PwdData pwdData, String address) {
        LogUtil.i("pwdData=" + pwdData.toString());
        Map<String, String> map = new HashMap<>();
        String deviceNumber = "" + pwdData.getDeviceNumber();
        String testVersion = pwdData.getDeviceTestVersion();
        String mac = address;
        map.put("DeviceNumber", deviceNumber);
        map.put("DeviceTestVersion", testVersion);
        map.put("Mac", mac);
        return map;
    }

    public Map<String, String> getVpProtocolVersion() {
        Map<String, String> map = new HashMap<>();
        map.put("VPProtocolVersion", "1.2.2");
        return map;
    }

    public void updateUseSDKinfo(PwdData pwdData, String signatureLastTime, String address, Map<String, String> mapOther, final UploadSdkInfoListener response) {
        LogUtil.i("updateUseSDKinfo");
        Map<String, String> mapSDK = this.getVpProtocolVersion();
        Map<String, String> mapPhone = this.getPhoneInfo();
        Map<String, String> mapDeviceParams = this.getDeviceParams(pwdData, address);
        // putAll order decides conflicts: later maps win, so phone and device values replace any
        // same-named keys in mapOther, which in turn replace the protocol version.
        Map<String, String> map = new HashMap<>();
        map.putAll(mapSDK);
        map.putAll(mapOther);
        map.putAll(mapPhone);
        map.putAll(mapDeviceParams);
        StringBuffer sb = new StringBuffer();
        // Entries follow HashMap iteration order, not sorted order, and each pair ends with "&",
        // e.g. "Mac=X&Mode=Y&".
        for (Map.Entry<String, String> en : map.entrySet()) {
            String key = en.getKey();
            String value = en.getValue();
            sb.append(key + "=" + value + "&");
        }
        final String signature = sb.toString();
        // signatureLastTime must not be null; when it matches, nothing is sent and the listener is
        // never called.
        if (signatureLastTime.equals(signature)) {
            return;
        }
        new HttpUtil().sendPost("system/addsdkuserinfo", map, new HttpUtil.ResponseListener() {
            @Override
            public void onResonse(int code) {
                response.response(code, signature);
            }
        });
    }

}
