/*
 * Writes T1 readings or sleep records as CSV text, with a header row and one line per item, into
 * wellarix/ on external storage.
 */
package com.wellarix.excel;

import android.os.Environment;

import com.wellarix.ble.DataParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes the history read from the thermometer as tables (comma-separated, which spreadsheet
 * programs open) under wellarix/ on external storage.
 */
public class ExcelExporter {

	public static void createExcelT(List<DataParser.T1Item> items, String name) {
		StringBuilder sb = new StringBuilder("time,T1\n");
		for (DataParser.T1Item item : items) {
			// Values are written as they stand, without quoting.
			sb.append(item.dateTime).append(',').append(item.t1Value).append('\n');
		}
		write(name, sb);
	}

	public static void createExcelSleep(List<DataParser.SleepItem> items, String name) {
		StringBuilder sb = new StringBuilder("time,sleep state,moves\n");
		for (DataParser.SleepItem item : items) {
			sb.append(item.time).append(',').append(item.sleepState).append(',').append(item.moveTimes).append('\n');
		}
		write(name, sb);
	}

	private static void write(String name, CharSequence text) {
		File dir = new File(Environment.getExternalStorageDirectory(), "wellarix");
		// The mkdirs result is not checked; a missing directory shows up as an IOException when
		// the file is opened.
		dir.mkdirs();
		// The file is the name plus .csv, written in UTF-8, and replaces any file of that name. A
		// write error is only printed, so callers never learn of it.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, name + ".csv")), "UTF-8")) {
			out.append(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
