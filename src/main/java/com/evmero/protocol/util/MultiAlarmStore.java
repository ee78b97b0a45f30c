/*
 * Persists alarm settings for several Bluetooth devices as a single JSON array string under one
 * preferences key. Each public operation loads the whole string, passes it through a private
 * helper that parses the array, changes it and serialises it again, then writes the result back,
 * with no in-memory copy kept between calls. Records are matched by an "MAFlag" value built as
 * address, dash, alarm id, so saving an alarm whose address and id already exist overwrites that
 * record rather than adding a second one. JSON errors are printed and swallowed.
 */
package com.evmero.protocol.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evmero.protocol.storage.PrefsUtil;
import com.evmero.protocol.model.setting.AlarmInfo;

public class MultiAlarmStore {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MultiAlarmStore instance = null;

    /**
     * Set only on the first getInstance call; contexts passed later are ignored, and every load
     * and save uses this one.
     */
    private static Context appContext;

    private final static String multiAlarmKey = "multialarm";


    /**
     * Every field is read with a strict getter that throws JSONException on a missing or mistyped
     * key, so one malformed record makes parseAlarmsByMac fail for the whole list.
     */
    private @NonNull
    AlarmInfo parseAlarm(JSONObject json) throws JSONException {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setBluetoothAddress(json.getString("BluetoothAddress"));
        alarmInfo.setMAFlag(json.getString("MAFlag"));
        alarmInfo.setAlarmId(json.getInt("alarmId"));
        alarmInfo.setAlarmHour(json.getInt("alarmHour"));
        alarmInfo.setAlarmMinute(json.getInt("alarmMinute"));
        alarmInfo.setRepeatStatus(json.getString("repeatStatus"));
        alarmInfo.setScene(json.getInt("scene"));
        alarmInfo.setUnRepeatDate(json.getString("unRepeatDate"));
        alarmInfo.setOpen(json.getBoolean("isOpen"));
        return alarmInfo;
    }


    private String loadAlarmJson() {
        // Defaults to an empty string when nothing is stored, and every helper treats empty as "no
        // alarms".
        String alarmJson = PrefsUtil.getString(appContext, multiAlarmKey, "");
        return alarmJson;
    }


    /**
     * A null alarm or one without an address returns the old string untouched, so the caller
     * writes back the same data. An empty store becomes a new one-element array.
     */
    private String upsertAlarm(String oldAlarmJson, AlarmInfo alarm) throws JSONException {
        if (alarm == null || TextUtils.isEmpty(alarm.getBluetoothAddress())) {
            return oldAlarmJson;
        }
        if (TextUtils.isEmpty(oldAlarmJson)) {
            JSONArray newJSONArray = new JSONArray();
            JSONObject jsonObject = fillAlarmJson(alarm, null);
            newJSONArray.put(jsonObject);
            return newJSONArray.toString();
        } else {
            //merge new alarm
            String alarmFlag = alarm.getBluetoothAddress() + "-" + alarm.getAlarmId();
            JSONArray jsonArray = new JSONArray(oldAlarmJson);
            boolean isContain = false;
            int i = 0;
            // Stops at the first match with i holding its index; with no match i ends equal to the
            // array length, which is why isContain is checked before i is used.
            for (i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                String oldAlarmFlag = obj.getString("MAFlag");
                if (oldAlarmFlag.equals(alarmFlag)) {
                    isContain = true;
                    break;
                }
            }

            // fillAlarmJson overwrites the keys of the object already held in the array, so the
            // array reflects the update without re-inserting it; the reassignment has no further
            // effect.
            if (isContain) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                jsonObject = fillAlarmJson(alarm, jsonObject);
            } else {
                JSONObject jsonObject = fillAlarmJson(alarm, null);
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        }
    }

    /**
     * Copies into a new array only records whose address differs from mac; empty input gives "",
     * and removing every record gives "[]".
     */
    private String removeAllByMac(String jsonOld, String mac) throws JSONException {
        if (TextUtils.isEmpty(jsonOld)) {
            return "";
        }
        JSONArray jsonArray = new JSONArray(jsonOld);
        JSONArray jsonArrayNew = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = (JSONObject) jsonArray.get(i);
            String macOld = obj.getString("BluetoothAddress");
            if (!macOld.equals(mac)) {
                jsonArrayNew.put(obj);
            }
        }
        return jsonArrayNew.toString();
    }


    /**
     * Only the first record whose flag matches is removed; an unknown id leaves the array as it
     * was, re-serialised.
     */
    private String removeAlarmById(String jsonOld, String mac, int alarmId) throws JSONException {
        if (TextUtils.isEmpty(jsonOld)) {
            return "";
        }
        String alarmFlag = mac + "-" + alarmId;
        JSONArray jsonArray = new JSONArray(jsonOld);
        boolean isContain = false;
        int i = 0;
        for (i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = (JSONObject) jsonArray.get(i);
            String oldAlarmFlag = obj.getString("MAFlag");
            if (oldAlarmFlag.equals(alarmFlag)) {
                isContain = true;
                break;
            }
        }
        if (isContain) {
            jsonArray.remove(i);
        }
        return jsonArray.toString();
    }


    private String toJsonArray(List<AlarmInfo> multiAlarmList) throws JSONException {
        if (multiAlarmList == null || multiAlarmList.isEmpty()) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < multiAlarmList.size(); i++) {
            AlarmInfo item = multiAlarmList.get(i);
            JSONObject jsonObject = fillAlarmJson(item, null);
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * With null a fresh object is created; otherwise the given object's keys are overwritten in
     * place. MAFlag is always recomputed from address and id, keeping it in step with the match
     * key.
     */
    private JSONObject fillAlarmJson(AlarmInfo alarmInfo, JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        jsonObject.put("MAFlag", alarmInfo.getBluetoothAddress() + '-' + alarmInfo.getAlarmId());
        jsonObject.put("BluetoothAddress", alarmInfo.getBluetoothAddress());
        jsonObject.put("alarmId", alarmInfo.getAlarmId());
        jsonObject.put("alarmHour", alarmInfo.getAlarmHour());
        jsonObject.put("alarmMinute", alarmInfo.getAlarmMinute());
        jsonObject.put("repeatStatus", alarmInfo.getRepeatStatus());
        jsonObject.put("scene", alarmInfo.getScene());
        jsonObject.put("unRepeatDate", alarmInfo.getUnRepeatDate());
        jsonObject.put("isOpen", alarmInfo.isOpen());
        return jsonObject;
    }


    /**
     * Null is normalised to an empty string before storing.
     */
    private void saveAlarmJson(String json) {
        if (TextUtils.isEmpty(json)) {
            json = "";
        }
        PrefsUtil.saveString(appContext, multiAlarmKey, json);
    }

    /**
     * Returns an empty mutable list when nothing is stored. Records whose address differs from mac
     * are skipped without being parsed, so only matching records must be well-formed.
     */
    private List<AlarmInfo> parseAlarmsByMac(String alarmJson, String mac) throws JSONException {
        List<AlarmInfo> multiAlarmList = new ArrayList<AlarmInfo>();
        if (TextUtils.isEmpty(alarmJson)) {
            return multiAlarmList;
        }

        JSONArray jsonArray = new JSONArray(alarmJson);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = (JSONObject) jsonArray.get(i);
            String macOld = obj.getString("BluetoothAddress");
            if (mac.equals(macOld)) {
                AlarmInfo alarmInfo = parseAlarm(obj);
                multiAlarmList.add(alarmInfo);
            }
        }
        return multiAlarmList;
    }

    /**
     * Double-checked locking: the unsynchronised first check avoids locking once the instance
     * exists, and the second check stops two racing threads both creating one.
     */
    public static MultiAlarmStore getInstance(Context context) {
        if (instance == null) {
            synchronized (MultiAlarmStore.class) {
                if (instance == null) {
                    instance = new MultiAlarmStore();
                    appContext = context;
                }
            }
        }

        return instance;
    }

    public void deleteAlarmId(String mac, int alarmId) {
        String alarmJson = loadAlarmJson();
        String jsonValue = null;
        try {
            jsonValue = removeAlarmById(alarmJson, mac, alarmId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveAlarmJson(jsonValue);
    }


    public void deleteAllAlarmMac(String mac) {
        String alarmJson = loadAlarmJson();
        try {
            String jsonNew = removeAllByMac(alarmJson, mac);
            saveAlarmJson(jsonNew);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Never returns null: a parse error leaves the list unset and it becomes an immutable empty
     * list, while success returns a mutable ArrayList.
     */
    public List<AlarmInfo> getMultiAlarmSetting(String mac) {
        String alarmJson = loadAlarmJson();
        List<AlarmInfo> multiAlarmList = null;
        try {
            multiAlarmList = parseAlarmsByMac(alarmJson, mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (multiAlarmList == null) {
            multiAlarmList = Collections.emptyList();
        }

        return multiAlarmList;
    }

    /**
     * Each alarm runs its own load, upsert and save cycle, so n alarms mean n full reads and
     * writes of the stored string.
     */
    public void saveMultiAlarmList(List<AlarmInfo> multiAlarmList) {
        if (multiAlarmList == null || multiAlarmList.isEmpty()) {
            return;
        }
        for (AlarmInfo single : multiAlarmList) {
            saveMultiAlarmOne(single);
        }
    }

    public void saveMultiAlarmOne(AlarmInfo alarm) {
        String alarmJson = loadAlarmJson();
        String jsonValue = null;
        try {
            jsonValue = upsertAlarm(alarmJson, alarm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveAlarmJson(jsonValue);
    }

}
