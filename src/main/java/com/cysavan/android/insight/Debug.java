/*
 * Static logging front end that sends tagged messages to Android logcat. When writeFile is set and
 * f is non-null, it also appends timestamped lines to that file. Debug, info and verbose calls
 * honour writeADB, while warnings and errors always reach logcat. File lines are built by format,
 * which shares one Date and one SimpleDateFormat across callers and is synchronized.
 */
package com.cysavan.android.insight;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Debug {

	public static final String LOG_TAG_ = "CYSAVAN-";
	public static final String LOG_TAG = "CYSAVAN";
	public static boolean writeADB = true;
	public static boolean writeFile = false;
	public static File f = null;

	private static Date d;
	private static SimpleDateFormat df = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm:ss:SSS");

	private Debug(){
		
	}
	
	public static boolean isEnabled(){
		// Returns true if either sink is switched on, but w and e still write to logcat when both
		// are off.
		return writeADB || writeFile;
	}
	
	public static void d(String LOG_TAG, String msg) {
		if (writeADB)
			Log.d(LOG_TAG, msg);
		if (writeFile)
			output("D", LOG_TAG, msg);
	}

	public static void i(String LOG_TAG, String msg) {
		if (writeADB)
			Log.i(LOG_TAG, msg);
		if (writeFile)
			output("I", LOG_TAG, msg);
	}

	public static void v(String LOG_TAG, String msg) {
		if (writeADB)
			Log.v(LOG_TAG, msg);
		if (writeFile)
			output("V", LOG_TAG, msg);
	}

	public static void w(String LOG_TAG, String msg) {
		Log.w(LOG_TAG, msg);
		if (writeFile)
			output("W", LOG_TAG, msg);
	}

	public static void e(String LOG_TAG, String msg) {
		Log.e(LOG_TAG, msg);
		// The line is formatted before writeFile is checked; output then skips the write when f is
		// null.
		String s = format("E", LOG_TAG, msg);
		if(writeFile) {
			output(s);
		}
	}

	private static synchronized String format(String type, String LOG_TAG, String body) {
		d = new Date();
		// Strips the "CYSAVAN-" prefix, so "CYSAVAN-SignalCounter" appears as "SignalCounter". A
		// null tag becomes empty.
		String shortTag = (LOG_TAG == null) ? "" : ((LOG_TAG
				.startsWith(LOG_TAG_) && LOG_TAG.length() >= LOG_TAG_.length()) ? LOG_TAG
				.substring(LOG_TAG_.length()) : LOG_TAG);
		// Lays out the timestamp, the level letter, a slash, the short tag and then the body, for
		// example an E/SignalCounter line followed by the message.
		return df.format(d) + " " + type + "/" + shortTag + " " + body;
	}

	private static synchronized void output(String type, String LOG_TAG,
			String body) {
		if (f != null) {
			output(format(type, LOG_TAG, body));
		}
	}

	private static void output(String msg) {
		if (f != null) {
			// Opens the file in append mode for each line and closes it straight away; write
			// failures are silently ignored.
			try (BufferedWriter w = new BufferedWriter(new FileWriter(f, true))) {
				w.write(msg);
				w.newLine();
				w.flush();
			} catch (IOException e) {
			}
		}
	}

}
