/*
 * Keeps blood sugar readings and authentication tokens in a local database and drives their
 * upload. init must run first, since every method uses the static db it opens. Readings enter
 * through saveAndUpload or saveBatch, which trim the table, skip readings already stored for the
 * connected device, save new rows and pass them to AuthenticateUtils.uploadRecords; on success
 * UploadCallback calls markUploaded. Tokens written by saveToken are read back by isAuthorized and
 * getStoredCredentials, both keyed on the connected device's address.
 */
package com.dortano.upload;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.lidroid.sn.a_2;
import com.lidroid.sn.db.sqlite.g;
import com.lidroid.sn.db.sqlite.k;
import com.lidroid.sn.exception.DbException;
import com.dortano.domain.BloodSugarData;
import com.dortano.config.AppConfig;
import com.dortano.config.DeviceManager2;
import com.dortano.handler.SnBluetoothHandler;
import com.dortano.i.PrefsHelper;
import com.dortano.protocols.ProtocolVersion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BloodSugarDb {
	/**
	 * Opened by init; all other methods assume it is set.
	 */
	private static a_2 db;

	/**
	 * Returns at most 100 rows whose isCommitServer is not true, in the order findAll gives them:
	 * with 250 pending rows, the first 100 come back. Returns null if the lookup fails.
	 */
	public static ArrayList<BloodSugarRecord> findUnuploaded(){
		db.configAllowTransaction(true);
		g params = g.from(BloodSugarRecord.class)
				.where("isCommitServer", "!=", true);
		try {
			List<BloodSugarRecord> all = db.findAll(params);
			int length = all.size();
			if(length > 100) {
				length = 100;
			}
			ArrayList<BloodSugarRecord> result = new ArrayList<BloodSugarRecord>();
			for (int i=0;i<length;i++){
				result.add(all.get(i));
			}
			return result;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void init(Context context){
		db = a_2.create(context, "Dortano");
		db.configDebug(AppConfig.isDebug()?true:false);
		try {
			db.createTableIfNotExist(BloodSugarRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the token to preferences and to the table. getStoredCredentials reads the table
	 * values for the connected device.
	 * Preferences are written even if the table save fails.
	 */
	public static void saveToken(TokenInfo tokenInfo){
		db.configDebug(AppConfig.isDebug()?true:false);

		try {
			// A failure here is only printed; the writes below are still tried.
			db.createTableIfNotExist(TokenInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			PrefsHelper.put(SnBluetoothHandler.getmContext(),"accessToken", tokenInfo.getAccessToken());
			PrefsHelper.put(SnBluetoothHandler.getmContext(),"sessionKey", tokenInfo.getSessionKey());
			db.saveOrUpdate(tokenInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves one reading for the connected device as not yet uploaded; the history flag is "1" when
	 * isHistory is true and "-1" otherwise.
	 */
	private static void saveRecord(BloodSugarData bloodSugarData,boolean isHistory){
		BloodSugarRecord br=new BloodSugarRecord();
		br.setMacAddress(DeviceManager2.getDevice().getAddress());
		br.setBloodSugar(String.valueOf(bloodSugarData.getBloodSugarValue()));
	    br.setMeasuredAt(bloodSugarData.getCreatTime());
	    br.setTemperature(String.valueOf(bloodSugarData.getTemperature()));
	    br.setHistoryFlag(isHistory?"1":"-1");
		br.setUploaded(false);
		long currentTime = System.currentTimeMillis();
		br.setAddedAt(new Date(currentTime));
		try {
			db.save(br);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	//保存单条数据并上传到服务器
	public static void saveAndUpload(BloodSugarData bloodSugarData,boolean isHistory,Date uploadTime){
		//防止记录过多
		trimOldRecords();
		try {
			db.configAllowTransaction(true);
			// A stored row with the same creatTime and device address means the reading was seen
			// before, and the method returns without saving or uploading.
			g params1 = g.from(BloodSugarRecord.class)
	                .where("creatTime", "=", bloodSugarData.getCreatTime())
	                .and("macAddress", "=", DeviceManager2.getDevice().getAddress());
			BloodSugarRecord record = db.findFirst(params1);
			if(record!=null){
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		BloodSugarRecord br=new BloodSugarRecord();
		br.setMacAddress(DeviceManager2.getDevice().getAddress());
		br.setBloodSugar(String.valueOf(bloodSugarData.getBloodSugarValue()));
	    br.setMeasuredAt(bloodSugarData.getCreatTime());
	    br.setTemperature(String.valueOf(bloodSugarData.getTemperature()));
	    br.setHistoryFlag(isHistory?"1":"-1");
		long currentTime = System.currentTimeMillis();
		br.setAddedAt(new Date(currentTime));
		// A given uploadTime marks the row as already uploaded, yet the reading is still passed to
		// uploadRecords below.
		if(uploadTime!=null) {
			br.setUploadedAt(uploadTime);
			br.setUploaded(true);
		}else {
			br.setUploaded(false);
		}
		db.configAllowTransaction(true);
		try {
			db.save(br);
		} catch (DbException e) {
			e.printStackTrace();
		}
		ArrayList<BloodSugarData> list=new ArrayList<BloodSugarData>();
		list.add(bloodSugarData);
		// The one-item BloodSugarData list takes the BloodSugarData branch of buildRecordsBody
		// and, on success, of markUploaded.
		AuthenticateUtils.uploadRecords(list);
	}
	//通知相关数据已经上传到服务器，刷新uploadTime字段
	public static <T> void markUploaded(ArrayList<T> list){
		// The class of the first element chooses the branch for every element. BloodSugarData
		// items are matched back to rows by creatTime and device address, and missing rows are
		// skipped; BloodSugarRecord items are updated directly. Only isCommitServer and uploadTime
		// are written, and autoSyncing is cleared after each item whatever the outcome.
		for(int i=0;i<list.size();i++){
			if(list.get(0) instanceof BloodSugarData){
				try {
					db.configAllowTransaction(true);
					BloodSugarData data = (BloodSugarData)list.get(i);
					g params1 = g.from(BloodSugarRecord.class)
		                    .where("creatTime", "=", data.getCreatTime())
		                    .and("macAddress", "=", DeviceManager2.getDevice().getAddress());
					BloodSugarRecord br = db.findFirst(params1);
					if(br==null){
						continue;
					}
					br.setUploaded(true);
					long currentTime = System.currentTimeMillis();
					br.setUploadedAt(new Date(currentTime));
					db.update(br,"isCommitServer","uploadTime");
				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					SnBluetoothHandler.autoSyncing = false;
				}
			}else{
				BloodSugarRecord br = (BloodSugarRecord)list.get(i);
				try {
					db.configAllowTransaction(true);
					long currentTime = System.currentTimeMillis();
					br.setUploadedAt(new Date(currentTime));
					br.setUploaded(true);
					db.update(br,"isCommitServer","uploadTime");
				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					SnBluetoothHandler.autoSyncing = false;
				}
			}
		}
	}
	//批量保存数据，同时调用上传接口
	public static void saveBatch(ArrayList<BloodSugarData> list,boolean isHistory,Date uploadTime){
		//防止记录过多
		trimOldRecords();
		ArrayList<BloodSugarData> newList=new ArrayList<BloodSugarData>();
		for(int i=0;i<list.size();i++){
			try {
				db.configAllowTransaction(true);
				BloodSugarData bloodSugarData = list.get(i);
				// The check covers the whole minute of the reading: a creatTime of 10:15:42 gives
				// from 10:15:00 and to 10:16:00, so any stored row in that minute for this device
				// counts as a duplicate.
				Date time1 = bloodSugarData.getCreatTime();
				Date from = new Date(time1.getTime());
				from.setSeconds(0);
				Date to = new Date(from.getTime()+60000);
				g params1 = g.from(BloodSugarRecord.class)
		                .where(k.b("creatTime", ">=", from).and("creatTime", "<", to))
		                .and("macAddress", "=", DeviceManager2.getDevice().getAddress());
				BloodSugarRecord bloodSugarRecord = db.findFirst(params1);
				if(bloodSugarRecord==null){
					newList.add(list.get(i));
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// Only readings with no match are saved, all flagged as history, and they are uploaded
		// together in one request.
		for(int i=0;i<newList.size();i++){
			saveRecord(newList.get(i),true);
		}
		if(newList.size()>0){
			AuthenticateUtils.uploadRecords(newList);
		}
	}

	/**
	 * Protocol TRUE_METRIX_AIR and auth mode 1 pass without a token. Otherwise a token row for the
	 * connected device is needed; mode 3 accepts any such row, while other modes also need its
	 * expiry, read as seconds, to be at or after the current time in seconds.
	 */
	public static boolean isAuthorized() {
		if(AppConfig.protocolVersion==ProtocolVersion.TRUE_METRIX_AIR){
			return true;
		}
		db.configAllowTransaction(true);
		if(AppConfig.getAuthMode()== 1) {
			return true;
		}
		try {
			g params = g.from(TokenInfo.class).where("macAddress", "=", DeviceManager2.getDevice().getAddress());
			List<TokenInfo> tokens = db.findAll(params);
			if(tokens==null||tokens.size()<=0){
				return false;
			}
			if(tokens.get(0)==null){
				return false;
			}
			if(AppConfig.getAuthMode()==3){
				return true;
			}
			// Example: an expiry of 5000 against a current 4999 seconds passes; against 5001 it
			// fails.
			return Long.valueOf(tokens.get(0).getTokenExpire())>=System.currentTimeMillis()/1000;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		} 
	}

	/**
	 * Returns {accessToken, sessionKey} from the first token row for the connected device, or null
	 * when there is no device, no address, no row, or the lookup fails. uploadRecords and
	 * buildRecordsBody index this array directly.
	 */
	public static String[] getStoredCredentials() {
		String accessToken;
		String sessionKey;
		db.configAllowTransaction(true);
		try {
			BluetoothDevice device = DeviceManager2.getDevice();
			if(device==null){
				return null;
			}
			if(TextUtils.isEmpty(device.getAddress())){
				return null;
			}
			g params = g.from(TokenInfo.class).where("macAddress", "=", device.getAddress());
			List<TokenInfo> tokens = db.findAll(params);
			if(tokens==null||tokens.size()<=0){
				return null;
			}
			if(tokens.get(0)==null){
				return null;
			}
			TokenInfo token = tokens.get(0);
			if(token==null){
				return null;
			}
			accessToken = token.getAccessToken();
			sessionKey = token.getSessionKey();
			String[] result=new String[2];
			result[0]=accessToken;
			result[1]=sessionKey;
			return result;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Once the table holds more than 10000 rows, deletes rows whose id is below the first row's id
	 * plus total minus 9000. With 10500 rows and a first id of 1, ids below 1501 go; if ids run
	 * without gaps, that leaves 9000 rows.
	 */
	private static void trimOldRecords() {
		try {
			db.configAllowTransaction(true);
			long total=db.count(BloodSugarRecord.class);
			BloodSugarRecord first = db.findFirst(BloodSugarRecord.class);
			if(first==null){
				return;
			}
			int minId = first.getId();
			if(total>10000) {
	            db.delete(BloodSugarRecord.class, k.b("id", "<", minId+(total-9000)));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
