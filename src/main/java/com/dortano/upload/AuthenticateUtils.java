/*
 * Builds and sends the two signed JSON POSTs of this package: device authentication and blood
 * sugar upload. Both requests carry the same three headers, a timestamp, a 16-character random
 * string from CryptoUtils, the access key and phone id. Both are signed by hmacSign with
 * AppConfig.secretKey over a string from buildSignature. A token must already be stored for the
 * connected device before uploadRecords runs, because the upload reads the access token and
 * session key back from BloodSugarDb. Replies go to AuthCallback and UploadCallback.
 */
package com.dortano.upload;

import com.lidroid.sn.http.client.HttpRequest.HttpMethod;
import com.dortano.domain.BloodSugarData;
import com.dortano.config.AppConfig;
import com.dortano.config.DeviceManager2;
import com.dortano.handler.SnBluetoothHandler;
import com.dortano.i.CryptoUtils;
import com.dortano.i.EncryptUtils;
import com.dortano.util.Logger;
import com.dortano.protocols.ProtocolVersion;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUtils {

	/**
	 * The body repeats the values fed to buildSignature, in the same order, so the server can
	 * rebuild the signed string; action is handed on to AuthCallback.
	 */
	public static void authenticate(Integer action){
		com.lidroid.sn.f httpUtils=new com.lidroid.sn.f();
		com.lidroid.sn.http.f params=new com.lidroid.sn.http.f();
		long time=System.currentTimeMillis();
		String randomString = CryptoUtils.randomString(time, 16);
		params.addHeader("Content-Type", "text/json");
		params.addHeader("X-Zc-Major-Domain", "dortano");
		params.addHeader("X-Zc-Access-Mode", "1");
		// Colons are stripped from the Bluetooth address, so AA:BB:CC:DD:EE:FF is sent as
		// AABBCCDDEEFF; getDevice must return a device here.
		String deviceAddress=DeviceManager2.getDevice().getAddress().replace(":", "");
		String signatureString=CryptoUtils.buildSignature(time+"", randomString,deviceAddress , "1", AppConfig.accessKey, SnBluetoothHandler.deviceId);
		JSONObject body=new JSONObject();
		try {
			body.put("timeStamp", time+"");
			body.put("randomNumber", randomString);
			body.put("deviceId", deviceAddress);
			body.put("deviceType",  "1");
			body.put("accessKey",  AppConfig.accessKey );
			body.put("phoneId",  SnBluetoothHandler.deviceId);
			body.put("signature",  CryptoUtils.hmacSign(AppConfig.secretKey, signatureString) );
			String content=body.toString();
			params.setBodyEntity(new StringEntity(content,"UTF-8"));
			Logger.log("AuthenticateUtils", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpMethod.POST, AppConfig.getAuthUrl(), params, new AuthCallback(action));
	}

	 public static <T> void uploadRecords(ArrayList<T> list){
	        // For this protocol version nothing is uploaded and no callback runs.
	        if(AppConfig.protocolVersion==ProtocolVersion.TRUE_METRIX_AIR){
	            return;
	        }
		com.lidroid.sn.f httpUtils=new com.lidroid.sn.f();
		com.lidroid.sn.http.f params=new com.lidroid.sn.http.f();
		long time=System.currentTimeMillis();
		String randomString = CryptoUtils.randomString(time, 16);
		params.addHeader("Content-Type", "text/json");
		params.addHeader("X-Zc-Major-Domain", "dortano");
		params.addHeader("X-Zc-Access-Mode","1");
		try {
			JSONObject body=new JSONObject();
			JSONObject header=new JSONObject();
			header.put("timeStamp", time+"");
			header.put("randomNumber", randomString);
			header.put("accessKey",  AppConfig.accessKey );
			header.put("phoneId",  SnBluetoothHandler.deviceId);
			// Index 0 of the stored credentials is the access token; in this signature it takes
			// the place of the device fields used by authenticate.
			String accessToken = BloodSugarDb.getStoredCredentials()[0];
			header.put("accessToken",  accessToken );
			String signatureString=CryptoUtils.buildSignature(time+"", randomString, accessToken, AppConfig.accessKey, SnBluetoothHandler.deviceId);
			header.put("signature",  CryptoUtils.hmacSign(AppConfig.secretKey, signatureString) );
			body.put("head", header);
			body.put("reservedCode","00");
			// msgData carries the encrypted records string, or null if building or encryption
			// failed.
			body.put("msgData", buildRecordsBody(list));
			String content=body.toString();
			params.setBodyEntity(new StringEntity(content,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		httpUtils.send(HttpMethod.POST, AppConfig.getUploadUrl(), params, new UploadCallback(list));
	}

	/**
	 * Serialises the list as glucoseDataCount plus a glucoseDatas array and encrypts that JSON
	 * with the stored session key (credentials index 1). The class of the first element picks the
	 * branch for every element, so the list must hold only BloodSugarData or only BloodSugarRecord
	 * and must not be empty.
	 */
	private static <T> String buildRecordsBody(ArrayList<T> list){
		String encrypted=null;
		try {
	        JSONObject body=new JSONObject();
	        body.put("glucoseDataCount", list.size()+"");
	        JSONArray records=new JSONArray();
	        if(list.get(0) instanceof  BloodSugarData){
	        	for(int i=0;i<list.size();i++){
	        		JSONObject record=new JSONObject();
	        		BloodSugarData data = (BloodSugarData)list.get(i);
	        		record.put("deviceId", DeviceManager2.getDevice().getAddress().replace(":", ""));
	        		record.put("unit", "1");
	        		float bloodSugar = data.getBloodSugarValue();
	        		// The pattern keeps two decimals with no forced integer digit: 5.6 becomes
	        		// "5.60" and 0.5 becomes ".50".
	        		record.put("result",  new DecimalFormat(".00").format(bloodSugar));
	        		record.put("deviceType","1");
	        		record.put("foodStatus","1");
	        		// Milliseconds are divided down to whole seconds, so 90500 ms is sent as "90".
	        		record.put("testTime","" + data.getCreatTime().getTime()/1000);
	        		record.put("isHistoricalData",  data.getIsHistory());
	        		records.put(i,record);
	        	}	
	        }else{
	        	for(int i=0;i<list.size();i++){
	        		BloodSugarRecord data = (BloodSugarRecord)list.get(i);
	        		JSONObject record=new JSONObject();
	        		record.put("deviceId", data.getMacAddress().replace(":", ""));
	        		record.put("unit", "1");
	        		// Stored readings are strings, so they are parsed back to a number before
	        		// formatting.
	        		record.put("result",  new DecimalFormat(".00").format(Double.valueOf(data.getBloodSugar())));
	        		record.put("deviceType","1");
	        		record.put("foodStatus","1");
	        		record.put("testTime",data.getMeasuredAt().getTime()/1000+"");
	        		record.put("isHistoricalData", data.getHistoryFlag());
	        		records.put(i,record);
	        	}	
	        }
	        body.put("glucoseDatas", records);
	        String orgString = body.toString();
			String key = BloodSugarDb.getStoredCredentials()[1];
			try {
				encrypted = EncryptUtils.encrypt(orgString,key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return encrypted;
	}
}
