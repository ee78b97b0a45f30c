package com.solmeza.multi.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmeza.multi.nativedatabase.NoticeOnOff;
import com.solmeza.multi.nativedatabase.Units;

/**
 * What the band SDK keeps across runs: the bound band's address and its last known settings.
 * ProtocolUtils.init hands it the context; nothing here may be read before that.
 */
public class BleSharedPreferences {
	private static final String NAME = "solmeza_ble";
	private static final String KEY_BIND_ADDRESS = "bind_address";
	private static final String KEY_CALL_ON_OFF = "call_on_off";
	private static final String KEY_UNIT_MODE = "unit_mode";
	private static final String KEY_UNIT_STRIDE = "unit_stride";
	private static final String KEY_UNIT_LANGUAGE = "unit_language";

	private static BleSharedPreferences instance;

	private SharedPreferences preferences;

	public static synchronized BleSharedPreferences getInstance() {
		if (instance == null) {
			instance = new BleSharedPreferences();
		}
		return instance;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Whether a band is bound to this phone. */
	public boolean getIsBind() {
		return getBindAddress() != null;
	}

	/** MAC address of the bound band, or null. */
	public String getBindAddress() {
		return preferences.getString(KEY_BIND_ADDRESS, null);
	}

	/** Binds the band at address, or unbinds with null. */
	public void setBindAddress(String address) {
		preferences.edit().putString(KEY_BIND_ADDRESS, address).apply();
	}

	/** The stored notice switches; the call alert is on until the band says otherwise. */
	public NoticeOnOff getNotice() {
		return new NoticeOnOff(preferences.getBoolean(KEY_CALL_ON_OFF, true));
	}

	public void setNotice(NoticeOnOff notice) {
		preferences.edit().putBoolean(KEY_CALL_ON_OFF, notice.getCallonOff()).apply();
	}

	/** The stored units; 0 where none is known. */
	public Units getUnits() {
		return new Units(preferences.getInt(KEY_UNIT_MODE, 0), preferences.getInt(KEY_UNIT_STRIDE, 0),
				preferences.getInt(KEY_UNIT_LANGUAGE, 0));
	}

	public void setUnits(Units units) {
		preferences.edit().putInt(KEY_UNIT_MODE, units.getMode()).putInt(KEY_UNIT_STRIDE, units.getStride())
				.putInt(KEY_UNIT_LANGUAGE, units.getLanguage()).apply();
	}
}
