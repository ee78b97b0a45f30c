/*
 * Keeps abnormal ECG pieces in one SQLite table through a single helper built on the application
 * context. insert writes one piece with its date as epoch milliseconds. loadAllPieces reads the
 * pieces matching a user and device address, newest first, and clearAbNormalECGPiece deletes that
 * same matching set. where and whereArgs build the shared filter. The public database methods are
 * synchronized on the instance.
 */
package com.cynenix.micms.ecgstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 异常心电片段的数据库存储，按用户标识与设备地址查询，最新的在前
 */
public class EcgPieceCache extends SQLiteOpenHelper {
	private static final String DB_NAME = "abnormal_ecg.db";
	private static final String TABLE = "abnormal_ecg_piece";
	/**
	 * volatile so the double-checked creation in getInstance hands other threads a fully built
	 * helper.
	 */
	private static volatile EcgPieceCache instance;

	private EcgPieceCache(Context context) {
		// Schema version 1; onUpgrade does nothing, so raising the version leaves the old table as
		// it is.
		super(context, DB_NAME, null, 1);
	}

	public static EcgPieceCache getInstance(Context context) {
		if (instance == null) {
			synchronized (EcgPieceCache.class) {
				if (instance == null) {
					instance = new EcgPieceCache(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT, user TEXT,"
				+ " code INTEGER, data TEXT, date INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insert(AbNormalEcgPiece piece) {
		ContentValues values = new ContentValues();
		values.put("mac", piece.getMMac());
		values.put("user", piece.getMUser());
		values.put("code", piece.getMCode());
		values.put("data", piece.getMDataSrc());
		// The date must not be null. It is stored as milliseconds so the descending sort is
		// chronological.
		values.put("date", piece.getMDate().getTime());
		getWritableDatabase().insert(TABLE, null, values);
	}

	public synchronized List<AbNormalEcgPiece> loadAllPieces(String user, String mac) {
		List<AbNormalEcgPiece> pieces = new ArrayList<>();
		// Ties on date are broken by the higher row id, so the later insert comes first.
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[]{"_id", "mac", "user", "code", "data", "date"},
				where(user, mac), whereArgs(user, mac), null, null, "date DESC, _id DESC");
		try {
			while (cursor.moveToNext()) {
				pieces.add(new AbNormalEcgPiece(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
						cursor.getInt(3), cursor.getString(4), new Date(cursor.getLong(5))));
			}
		} finally {
			cursor.close();
		}
		return pieces;
	}

	public synchronized void clearAbNormalECGPiece(String user, String mac) {
		getWritableDatabase().delete(TABLE, where(user, mac), whereArgs(user, mac));
	}

	/**
	 * 为空的用户标识或地址按 IS NULL 匹配
	 */
	private static String where(String user, String mac) {
		// Example: user "u1" and a null mac give "user = ? AND mac IS NULL", with args ["u1"].
		return (user == null ? "user IS NULL" : "user = ?") + " AND " + (mac == null ? "mac IS NULL" : "mac = ?");
	}

	/**
	 * Adds only the non-null values, in the same user-then-mac order as the ? marks in where.
	 */
	private static String[] whereArgs(String user, String mac) {
		List<String> args = new ArrayList<>();
		if (user != null) {
			args.add(user);
		}
		if (mac != null) {
			args.add(mac);
		}
		return args.toArray(new String[0]);
	}
}
