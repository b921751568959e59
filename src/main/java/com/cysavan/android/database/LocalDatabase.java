/*
 * Keeps the app's local SQLite store behind one shared helper object. Five tables hold per-day
 * byte counters, active network test results, a data limit, queued fault reports and dropped
 * calls. Callers get the helper from getInstance, then use the add, update and delete methods to
 * write rows and the get methods to read them back, either as value objects or as raw cursors.
 * Every public instance method is synchronized on that one object, so read-then-write steps such
 * as the byte counter merge do not interleave across threads. SQLite errors are caught and logged
 * inside each method, and the caller gets a no-op, zero, an empty list or null instead of an
 * exception.
 */
package com.cysavan.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cysavan.android.insight.Debug;
import com.cysavan.android.library.ping.PingTestData;
import com.cysavan.android.library.throughput.ThroughputTestData;
import com.cysavan.android.persistence.dottypes.CallRecord.CallReason;

import java.util.ArrayList;
import java.util.List;

public class LocalDatabase extends SQLiteOpenHelper {

	private static final String 	LOG_TAG 					= "CYSAVAN-LocalDatabase";
	/**
	 * File name passed to SQLiteOpenHelper; a different name would open a separate, empty
	 * database.
	 */
	public static final String 		DATABASE_NAME 				= "cysavan.db";
	/**
	 * When an existing file has a lower stored version, SQLiteOpenHelper calls onUpgrade with both
	 * numbers. A file that does not exist yet goes only through onCreate.
	 */
	private static final int 		DATABASE_VERSION 			= 8;

	/**
	 * The single helper handed out by getInstance, guarded by the class lock of that synchronized
	 * static method.
	 */
	private static LocalDatabase 	instance;

	
	/**
	 * Codes written to the access_tech column of both the data usage and the active test tables.
	 * Queries compare against their string forms, so wifi is matched as "1".
	 */
	public static final byte 		ACCESS_TECH_MOBILE 			= 0;
	public static final byte 		ACCESS_TECH_WIFI 			= 1;
	public static final byte 		ACCESS_TECH_MOBILE_ROAMING 	= 2;
	/**
	 * Direction codes for data usage rows: upload is stored as 0 and download as 1.
	 */
	private static final byte 		DIRECTION_UP 				= 0;
	private static final byte 		DIRECTION_DOWN 				= 1;


	/**
	 * Row key column shared by all five tables; Android cursor adapters expect a column with this
	 * name.
	 */
	private static final String 	ID 							= "_id";

	/**
	 * addToDataCounter keeps at most one row per day, direction and access tech combination by
	 * updating a matching row rather than inserting a second one.
	 */
	private static final String 	DATA_USAGE_TABLE 			= "data_usage";
	private static final String 	DATA_USAGE_BYTES 			= "num_bytes";
	private static final String 	DATA_USAGE_ACCESS_TECH 		= "access_tech";
	private static final String 	DATA_USAGE_DIRECTION 		= "direction";
	/**
	 * Day number as passed in by callers (daySinceEpoch); range queries compare it as a number
	 * with inclusive bounds.
	 */
	private static final String 	DATA_USAGE_DAY 				= "day";


	/**
	 * One row per finished test run. Rows are never removed here; user_deleted hides them from
	 * getActiveTestResults instead.
	 */
	private static final String 	ACTIVE_TEST_TABLE 			= "user_active_test";
	private static final String 	ACTIVE_TEST_USER_DELETED 	= "user_deleted";
	/**
	 * Stored in whole seconds by addActiveTestResult, unlike the other tables' timestamps, which
	 * are stored exactly as passed.
	 */
	private static final String 	ACTIVE_TEST_TIMESTAMP 		= "timestamp";
	private static final String 	ACTIVE_TEST_CONN_TYPE 		= "connection_type";
	private static final String 	ACTIVE_TEST_ACCESS_TECH 	= "access_tech";
	private static final String 	ACTIVE_TEST_PING_HOSTNAME 	= "ping_hostname";
	private static final String 	ACTIVE_TEST_PING_RESULT_CODE 		= "ping_result_code";
	private static final String 	ACTIVE_TEST_PING_PACKET_COUNT 		= "ping_packet_count";
	private static final String 	ACTIVE_TEST_PING_PACKET_SIZE 		= "ping_packet_size";
	private static final String 	ACTIVE_TEST_PING_PACKETS_SENT 		= "ping_packets_sent";
	private static final String 	ACTIVE_TEST_PING_PACKETS_RECEIVED 	= "ping_packets_received";
	private static final String 	ACTIVE_TEST_PING_RTT_MIN 	= "ping_rtt_min";
	private static final String 	ACTIVE_TEST_PING_RTT_AVG 	= "ping_rtt_avg";
	private static final String 	ACTIVE_TEST_PING_RTT_MAX 	= "ping_rtt_max";
	private static final String 	ACTIVE_TEST_HTTP_DOWN_HOSTNAME = "http_down_hostname";
	private static final String 	ACTIVE_TEST_HTTP_DOWN_RESULT_CODE 		= "http_down_result_code";
	/**
	 * Holds last minus first data time, so getActiveTestResults rebuilds it by setting first to 0
	 * and last to this value.
	 */
	private static final String 	ACTIVE_TEST_HTTP_DOWN_DURATION 			= "http_down_duration_ms";
	private static final String 	ACTIVE_TEST_HTTP_DOWN_DATA_SIZE 		= "http_down_data_size_bytes";
	private static final String 	ACTIVE_TEST_HTTP_DOWN_MAX_SPEED 		= "http_down_max_speed";
	private static final String 	ACTIVE_TEST_HTTP_UP_HOSTNAME 			= "http_up_hostname";
	private static final String 	ACTIVE_TEST_HTTP_UP_RESULT_CODE 		= "http_up_result_code";
	private static final String 	ACTIVE_TEST_HTTP_UP_DURATION 			= "http_up_duration_ms";
	private static final String 	ACTIVE_TEST_HTTP_UP_DATA_SIZE 			= "http_up_data_size_bytes";
	private static final String 	ACTIVE_TEST_HTTP_UP_MAX_SPEED			= "http_up_max_speed";
	/**
	 * Appended by onUpgrade on files created before it existed; onCreate puts it last, after
	 * latitude and longitude.
	 */
	private static final String 	ACTIVE_TEST_ACCURACY		= "active_test_accuracy";

	private static final String 	ACTIVE_TEST_LAT		= "active_test_lat";
	private static final String 	ACTIVE_TEST_LNG		= "active_test_lng";


	/**
	 * The column that holds the billing start date is named "timestamp"; this class creates the
	 * table but has no methods that read or write it.
	 */
	private static final String 	DATA_LIMIT_TABLE 				= "user_limit";
	private static final String 	DATA_LIMIT_BILLING_STARTDATE 	= "timestamp";
	private static final String 	DATA_LIMIT_LIMIT_IN_MB 			= "limitMB";
	
	/**
	 * Rows stay until removed by deleteFirstFaultReport or deleteFaultReport.
	 */
	private static final String 	FAULT_REPORT_TABLE 				= "fault_report";
	private static final String 	FAULT_REPORT_TIMESTAMP 			= "timestamp";
	private static final String 	FAULT_REPORT_QUESTION_TEXT 		= "question_text";
	private static final String 	FAULT_REPORT_OPTIONAL_TEXT		= "optional_text";
	private static final String 	FAULT_REPORT_QUESTION_NUMBER 	= "question_number";

	/**
	 * Each row is one dropped call with its reason as text and an optional position.
	 */
	private static final String 	CALL_DROP_TABLE 				= "call_drop";
	private static final String 	CALL_DROP_TIMESTAMP 			= "timestamp";
	private static final String 	CALL_DROP_REASON 				= "reason";
	private static final String 	CALL_DROP_LAT		= "call_drop_lat";
	/**
	 * Appended by onUpgrade on older files, just like the active test accuracy column.
	 */
	private static final String 	CALL_DROP_ACCURACY		= "call_drop_accuracy";
	private static final String 	CALL_DROP_LNG		= "call_drop_lng";



	/**
	 * Private so that getInstance is the only way to build one; SQLiteOpenHelper does not open the
	 * file until the first getReadableDatabase or getWritableDatabase call.
	 */
	private LocalDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Singleton accessor.
	 */
	public static synchronized LocalDatabase getInstance(Context context) {
		// The first call builds the helper from its context; later calls ignore their context
		// argument and return the same object.
		if (instance == null) {
			instance = new LocalDatabase(context);
		}
		return instance;
	}

	/**
	 * Runs only when the database file does not exist yet and builds all five tables in their
	 * current layout, accuracy columns included, so the ALTER steps in onUpgrade are not needed
	 * here.
	 */
	public synchronized void onCreate(SQLiteDatabase db) {

		Debug.v(LOG_TAG, "onCreate() called.");
		createDataUsageTable(db);
		createUserActiveTestTable(db);
		createDataLimitTable(db);
		createFaultReportTable(db);
		createCallDropTable(db);
	}

	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Skips all work when the two version numbers are equal.
		if (newVersion != oldVersion) {
			
			Debug.v(LOG_TAG, "onUpgrade() called. old version=" + oldVersion + ", new version="+newVersion);

			// put in new tables if they don't exist
			createUserActiveTestTable(db);
			// CREATE TABLE IF NOT EXISTS leaves existing tables and their rows untouched, so only
			// tables missing from the older file are added.
			createDataUsageTable(db);
			createDataLimitTable(db);
			createFaultReportTable(db);
			createCallDropTable(db);

			// change columns in existing tables
			try {
				// SQLite rejects ADD COLUMN when the column is already there, for example when
				// user_active_test was just created above with it. The catch logs this and moves
				// on, which is why each ALTER has its own try block.
				db.execSQL("ALTER TABLE user_active_test ADD COLUMN active_test_accuracy NUMERIC DEFAULT 0");
			} catch (SQLiteException e) {
				Debug.w(LOG_TAG, "onUpgrade(): adding active_test_accuracy column to user_active_test table failed: "+e.getMessage());
			}
			
			try {
				// Same pattern for call_drop; because the try blocks are separate, a failure of
				// either ALTER does not skip the other.
				db.execSQL("ALTER TABLE call_drop ADD COLUMN call_drop_accuracy NUMERIC DEFAULT 0");
			} catch (SQLiteException e) {
				Debug.w(LOG_TAG, "onUpgrade(): adding call_drop_accuracy column to call_drop table failed: "+e.getMessage());
			}

			// Clears the static reference, so the next getInstance call builds a new helper
			// object.
			instance = null;
		}
	}


	/**
	 * Only the timestamp is required; reason, latitude, longitude and accuracy may be null.
	 */
	private void createCallDropTable(SQLiteDatabase db) {
		Debug.v(LOG_TAG, "createCallDropTable() called.");
		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ CALL_DROP_TABLE
				+ " (" 
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CALL_DROP_TIMESTAMP + " NUMERIC NOT NULL, " 
				+ CALL_DROP_REASON + " TEXT, " 
				+ CALL_DROP_LAT + " NUMERIC, " 
				+ CALL_DROP_LNG + " NUMERIC, " 
				+ CALL_DROP_ACCURACY + " NUMERIC"
				+ ");");

	}

	/**
	 * question_number and timestamp are NOT NULL, while both text columns accept null.
	 */
	private void createFaultReportTable(SQLiteDatabase db) {
		Debug.v(LOG_TAG, "createFaultReportTable() called.");
		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ FAULT_REPORT_TABLE
				+ " (" 
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FAULT_REPORT_TIMESTAMP + " NUMERIC NOT NULL, " 
				+ FAULT_REPORT_QUESTION_TEXT + " TEXT, " 
				+ FAULT_REPORT_OPTIONAL_TEXT + " TEXT, " 
				+ FAULT_REPORT_QUESTION_NUMBER + " INTEGER NOT NULL" 
				+ ");");

	}

	/**
	 * Create the data usage table.
	 */
	private void createDataUsageTable(SQLiteDatabase db) {
		Debug.v(LOG_TAG, "createDataUsageTable() called.");
		// All four value columns are NOT NULL, so the insert in addToDataCounter must set day,
		// direction and access tech along with the byte count.
		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ DATA_USAGE_TABLE
				+ " (" 
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ DATA_USAGE_BYTES + " NUMERIC NOT NULL, " 
				+ DATA_USAGE_DAY + " NUMERIC NOT NULL, " 
				+ DATA_USAGE_DIRECTION + " NUMERIC NOT NULL, " 
				+ DATA_USAGE_ACCESS_TECH + " NUMERIC NOT NULL" 
				+ ");");
	}

	/**
	 * Create the data usage limit table
	 */
	private void createDataLimitTable(SQLiteDatabase db) {
		Debug.v(LOG_TAG, "createDataLimitTable() called.");
		// One row per stored limit, with the start date and the limit in megabytes, both required.
		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ DATA_LIMIT_TABLE 
				+ " (" 
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ DATA_LIMIT_BILLING_STARTDATE + " NUMERIC NOT NULL, " 
				+ DATA_LIMIT_LIMIT_IN_MB + " NUMERIC NOT NULL" 
				+ ");");
	}

	/**
	 * Creates the user active test table.
	 */
	private void createUserActiveTestTable(SQLiteDatabase db) {
		Debug.v(LOG_TAG, "createUserActiveTestTable() called.");
		// Required columns are user_deleted, timestamp, access_tech and the three result codes.
		// addActiveTestResult always sets them and writes the cancel code when a throughput result
		// is missing.
		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ ACTIVE_TEST_TABLE
				+ " (" 
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ ACTIVE_TEST_USER_DELETED + " INTEGER NOT NULL, " 
				+ ACTIVE_TEST_TIMESTAMP + " NUMERIC NOT NULL, " 
				+ ACTIVE_TEST_CONN_TYPE + " TEXT, " 
				+ ACTIVE_TEST_ACCESS_TECH + " INTEGER NOT NULL, " 
				+ ACTIVE_TEST_PING_HOSTNAME + " TEXT, " 
				+ ACTIVE_TEST_PING_RESULT_CODE + " INTEGER NOT NULL, " 
				+ ACTIVE_TEST_PING_PACKET_COUNT + " INTEGER, "
				+ ACTIVE_TEST_PING_PACKET_SIZE + " INTEGER, "
				+ ACTIVE_TEST_PING_PACKETS_SENT + " INTEGER, "
				+ ACTIVE_TEST_PING_PACKETS_RECEIVED + " INTEGER, " 
				+ ACTIVE_TEST_PING_RTT_MIN + " INTEGER, " 
				+ ACTIVE_TEST_PING_RTT_AVG + " INTEGER, " 
				+ ACTIVE_TEST_PING_RTT_MAX + " INTEGER, " 
				+ ACTIVE_TEST_HTTP_DOWN_HOSTNAME + " TEXT, " 
				+ ACTIVE_TEST_HTTP_DOWN_RESULT_CODE + " INTEGER NOT NULL, " 
				+ ACTIVE_TEST_HTTP_DOWN_DURATION + " INTEGER, " 
				+ ACTIVE_TEST_HTTP_DOWN_DATA_SIZE + " INTEGER, " 
				+ ACTIVE_TEST_HTTP_DOWN_MAX_SPEED + " INTEGER, "
				+ ACTIVE_TEST_HTTP_UP_HOSTNAME + " TEXT, " 
				+ ACTIVE_TEST_HTTP_UP_RESULT_CODE + " INTEGER NOT NULL, " 
				+ ACTIVE_TEST_HTTP_UP_DURATION + " INTEGER, " 
				+ ACTIVE_TEST_HTTP_UP_DATA_SIZE + " INTEGER, " 
				+ ACTIVE_TEST_HTTP_UP_MAX_SPEED + " INTEGER, "
				+ ACTIVE_TEST_LAT + " NUMERIC, " 
				+ ACTIVE_TEST_LNG + " NUMERIC, " 
				+ ACTIVE_TEST_ACCURACY + " NUMERIC"
				+ ");");
	}

	/**
	 * Writes one call_drop row. dropReason must be non-null because its toString() is stored.
	 * SQLiteDatabase.insert returns -1 on a row-level failure instead of throwing; that value is
	 * not checked, so the catch only covers errors raised while opening the database.
	 */
	public synchronized void addNewCallDrop(long timestamp, CallReason dropReason, float latitude, float longitude, float accuracy) {

		try {
			SQLiteDatabase db = this.getWritableDatabase();

			// Insert new call drop row
			ContentValues cv = new ContentValues();

			// Insert database timestamp
			cv.put(CALL_DROP_TIMESTAMP, timestamp);

			// Insert drop reason
			cv.put(CALL_DROP_REASON, dropReason.toString());

			// Insert Latitude
			cv.put(CALL_DROP_LAT, latitude);

			// Insert Longitude
			cv.put(CALL_DROP_LNG, longitude);

			// Insert Accuracy
			cv.put(CALL_DROP_ACCURACY, accuracy);

			// Insert new call drop row
			db.insert(CALL_DROP_TABLE, null, cv);

			Debug.v(LOG_TAG, "addNewCallDrop(): call added to the database.");

		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "addNewCallDrop(): SQLite exception " + e.getMessage());
		}
	}

	/**
	 * Adds one fault report row. Either text may be null, since those columns are nullable, while
	 * the question number is always written.
	 */
	public synchronized void addNewFaultReport(long timestamp, String questionText, String optionalText, int questionNumber) {

		try {
			SQLiteDatabase db = this.getWritableDatabase();

			// Insert new fault report row
			ContentValues cv = new ContentValues();

			// Insert database timestamp
			cv.put(FAULT_REPORT_TIMESTAMP, timestamp);

			// Insert Question Text
			cv.put(FAULT_REPORT_QUESTION_TEXT, questionText);

			// Insert Optional Text
			cv.put(FAULT_REPORT_OPTIONAL_TEXT, optionalText);

			// Insert Question Number
			cv.put(FAULT_REPORT_QUESTION_NUMBER, questionNumber);

			// Insert new fault report row
			db.insert(FAULT_REPORT_TABLE, null, cv);


		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "addNewFaultReport(): SQLite exception " + e.getMessage());
		}

	}

	/**
	 * The query sorts by timestamp, newest first, so this removes the row that getFaultReport
	 * would return. An empty table leaves everything as it is.
	 */
	public synchronized void deleteFirstFaultReport() {

		Cursor c = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			//	Fault Report database query
			c = db.query(FAULT_REPORT_TABLE, 
					null, 
					null,
					null,
					null, 
					null,
					FAULT_REPORT_TIMESTAMP + " DESC");

			if (c.getCount() > 0) {
				c.moveToFirst();

				// Deleting by _id rather than by timestamp removes exactly one row, even when
				// several reports share the newest timestamp.
				int _id = c.getInt(c.getColumnIndex(ID));

				// Delete	the selected table row from database
				db.delete(FAULT_REPORT_TABLE, ID + " = ?",
						new String[] { String.valueOf(_id) });

			} 




		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "deleteFirstFaultReport(): SQLite exception " + e.getMessage());
		} finally {
			// Close the cursor
			if ((c != null) && (!c.isClosed())) {
				// Runs on both the normal and the exception path, so the cursor is released even
				// when the delete fails.
				c.close();
			}
		}
	}

	/**
	 * Removes one report by the key that getFailedFaultReports puts in FaultReport.getId(); an id
	 * with no row deletes nothing.
	 */
	public synchronized void deleteFaultReport(int id) {
		try {
			this.getWritableDatabase().delete(FAULT_REPORT_TABLE, ID + " = ?", new String[] { String.valueOf(id) });
		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "deleteFaultReport(): SQLite exception " + e.getMessage());
		}
	}

	/**
	 * Returns the newest report by timestamp, or null when the table is empty or a SQLite error
	 * occurs. Its id is left at 0, so removing that same row goes through deleteFirstFaultReport,
	 * which picks rows in the same order.
	 */
	public synchronized FaultReport getFaultReport() {

		FaultReport faultReport = null;

		try {
			SQLiteDatabase db = this.getWritableDatabase();

			//	Fault Report database query
			Cursor c = db.query(FAULT_REPORT_TABLE, 
					null, 
					null,
					null,
					null, 
					null,
					FAULT_REPORT_TIMESTAMP + " DESC");

			if (c.getCount() > 0) {
				Debug.v(LOG_TAG, "getFaultReport(): size is :" + c.getCount());

				c.moveToFirst();

				// retrieve variables from the table
				long timeStamp = c.getLong(c.getColumnIndex(FAULT_REPORT_TIMESTAMP));
				String questionText = c.getString(c.getColumnIndex(FAULT_REPORT_QUESTION_TEXT));
				String optionalText = c.getString(c.getColumnIndex(FAULT_REPORT_OPTIONAL_TEXT));
				int questionNumber =  c.getInt(c.getColumnIndex(FAULT_REPORT_QUESTION_NUMBER));

				// Both branches close the cursor before returning, since no finally block does it
				// here.
				c.close();

				faultReport = new FaultReport(timeStamp, questionText, optionalText, questionNumber);

			} else {
				c.close();
			}

		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "getFaultReport(): SQLite exception " + e.getMessage());
		}

		return faultReport;
	}

	/**
	 * Returns every report, newest first, each with its row id filled in. An empty table and a
	 * SQLite error both give null rather than an empty list, so callers must check for null.
	 */
	public synchronized List<FaultReport> getFailedFaultReports() {

		FaultReport faultReport = null;
		List<FaultReport> list = new ArrayList<FaultReport>(); 

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			//	Fault Report database query
			Cursor c = db.query(FAULT_REPORT_TABLE, 
					null, 
					null,
					null,
					null, 
					null,
					FAULT_REPORT_TIMESTAMP + " DESC");

			if (c.getCount() > 0) {
				Log.v(LOG_TAG, "getFaultReport in db size is :" + c.getCount());

				// count > 0 has already been checked, so this moves to the first row and the loop
				// visits each row once.
				if (c.moveToFirst()){
					do {
						// retrieve variables from the table
						long timeStamp = c.getLong(c.getColumnIndex(FAULT_REPORT_TIMESTAMP));
						String questionText = c.getString(c.getColumnIndex(FAULT_REPORT_QUESTION_TEXT));
						String optionalText = c.getString(c.getColumnIndex(FAULT_REPORT_OPTIONAL_TEXT));
						int questionNumber =  c.getInt(c.getColumnIndex(FAULT_REPORT_QUESTION_NUMBER));

						faultReport = new FaultReport(timeStamp, questionText, optionalText, questionNumber);
						// The id field is filled only on this path, which is what lets
						// deleteFaultReport target a single report.
						faultReport.id = c.getInt(c.getColumnIndex(ID));
						list.add(faultReport);
					} while (c.moveToNext());
				}

				c.close();
			} else {
				list = null;
				c.close();
			}

		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "getFaultReport(): SQLite exception " + e.getMessage());
			list = null;
		}

		return list;
	}


	/**
	 * Returns up to nItems calls, newest first by _id. AUTOINCREMENT keys only grow, so with 8
	 * rows and nItems 5 the list holds rows 8 down to 4. No rows or an error give an empty list.
	 */
	public synchronized List<DroppedCall> getDroppedCalls(int nItems) {
		Cursor c = null;
		List<DroppedCall> droppedCallList = new ArrayList<DroppedCall>();

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.query(CALL_DROP_TABLE, 
					null, 
					null, 
					null, 
					null, 
					null, 
					ID + " DESC", 
					String.valueOf(nItems));

			while ( c.moveToNext() ) {
				long timeStamp = c.getLong(c.getColumnIndex(CALL_DROP_TIMESTAMP));

				// The stored text is turned back into a CallReason with valueOf, which looks the
				// constant up by name.
				CallReason dropReason = CallReason.valueOf(c.getString(c.getColumnIndex(CALL_DROP_REASON)));

				// These columns may hold null on older rows or rows written without a position.
				float latitude = c.getFloat(c.getColumnIndex(CALL_DROP_LAT));
				float longitude = c.getFloat(c.getColumnIndex(CALL_DROP_LNG));
				float accuracy = c.getFloat(c.getColumnIndex(CALL_DROP_ACCURACY));


				DroppedCall droppedCall = new DroppedCall(timeStamp, dropReason, latitude, longitude, accuracy);

				droppedCallList.add(droppedCall);

			}
		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "getDroppedCalls(): SQLite Exception " + e);
		} finally {

			// Close the cursor
			if ((c != null) && (!c.isClosed())) {
				c.close();
			}
		}
		return droppedCallList;
	}

	/**
	 * Adds byteCount to the single row for this day, direction and access tech, inserting it when
	 * absent. Because the method is synchronized, the read and the following write are not
	 * interleaved with another call on this helper.
	 */
	public synchronized void addToDataCounter(long byteCount, boolean isUpload, int daySinceEpoch, boolean isMobile, boolean isRoaming) {
		// Maps the flags to the stored codes, for example upload on roaming mobile becomes
		// direction 0 and access tech 2.
		byte bUpload = isUpload ? DIRECTION_UP : DIRECTION_DOWN;
		byte bAccessTech;
		// Roaming counts only when isMobile is true; with isMobile false the row is filed as wifi
		// whatever isRoaming says.
		if (isMobile) {
			if (isRoaming) {
				bAccessTech = ACCESS_TECH_MOBILE_ROAMING;
			} else {
				bAccessTech = ACCESS_TECH_MOBILE;
			}
		} else {
			bAccessTech = ACCESS_TECH_WIFI;
		}

		Cursor c = null;
		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();
			// Reads the current count for the same three keys that the update further down uses.
			c = db.query(DATA_USAGE_TABLE, new String[] { DATA_USAGE_BYTES }, DATA_USAGE_DAY + " = ? AND "
					+ DATA_USAGE_DIRECTION + " = ? AND " + DATA_USAGE_ACCESS_TECH + " = ?", new String[] {
					String.valueOf(daySinceEpoch), String.valueOf(bUpload), String.valueOf(bAccessTech) }, null, null, null);

			boolean isUpdate = false;
			// moveToFirst is false when no row matches, which leads to the insert branch.
			if ((c != null) && (c.moveToFirst())) {
				// If we already have an entry for this day, add to existing to value rather
				// than replacing it
				byteCount += c.getLong(0);
				isUpdate = true;
			}

			// Insert new data bytes row and increment value for the given day if needed
			ContentValues cv = new ContentValues();
			cv.put(DATA_USAGE_BYTES, byteCount);
			if (isUpdate) {
				// The where clause matches the query above, so only the row just read is changed.
				db.update(DATA_USAGE_TABLE, cv, DATA_USAGE_DAY + " = ? AND " + DATA_USAGE_DIRECTION + " = ? AND "
						+ DATA_USAGE_ACCESS_TECH + " = ?", new String[] { String.valueOf(daySinceEpoch),
						String.valueOf(bUpload), String.valueOf(bAccessTech) });
			} else {
				// A new row needs all NOT NULL columns; the update branch sets only the byte
				// count.
				cv.put(DATA_USAGE_DAY, daySinceEpoch);
				cv.put(DATA_USAGE_DIRECTION, bUpload);
				cv.put(DATA_USAGE_ACCESS_TECH, bAccessTech);
				db.insert(DATA_USAGE_TABLE, null, cv);
			}

		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "addToDataCounter(): SQLite exception " + e.getMessage());
		} finally {

			// Close the cursor; the database stays open for the cursors that callers still hold
			if ((c != null) && (!c.isClosed())) {
				c.close();
			}
		}

	}

	/*
	 * Get the total byte count for mobile, roaming or wifi between fromDay and toDay
	 */
	public synchronized long getTotalCycleUsage(boolean isMobile, boolean isRoaming, int fromDay, int toDay) {
		byte bAccessTech;
		if (isMobile) {
			if (isRoaming) {
				bAccessTech = ACCESS_TECH_MOBILE_ROAMING;
			} else {
				bAccessTech = ACCESS_TECH_MOBILE;
			}
		} else {
			bAccessTech = ACCESS_TECH_WIFI;
		}

		Cursor c = null;
		long byteTotal = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// An aggregate without GROUP BY yields a single row, read at column index 0.
			c = db.query(DATA_USAGE_TABLE, new String[] { "SUM(" + DATA_USAGE_BYTES + ")" }, DATA_USAGE_DAY
					+ " >= ? AND " + DATA_USAGE_DAY + " <= ? AND " + DATA_USAGE_ACCESS_TECH + " = ?", new String[] {
					String.valueOf(fromDay), String.valueOf(toDay), String.valueOf(bAccessTech) }, null, null, null);

			if ((c != null) && (c.moveToFirst())) {
				byteTotal = c.getLong(0);
			}
			c.close();
		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "getTotalCycleUsage(): SQLite exception " + e.getMessage());
		}

		return byteTotal;
	}

	/**
	 * Matches every code except wifi, so mobile and mobile roaming bytes are added together over
	 * the inclusive day range.
	 */
	public synchronized long getTotalCycleUsageMobile(int fromDay, int toDay) {
		Cursor c = null;
		long byteTotal = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.query(DATA_USAGE_TABLE, new String[] { "SUM(" + DATA_USAGE_BYTES + ")" }, DATA_USAGE_DAY
					+ " >= ? AND " + DATA_USAGE_DAY + " <= ? AND " + DATA_USAGE_ACCESS_TECH + " != ?", new String[] {
					String.valueOf(fromDay), String.valueOf(toDay), String.valueOf(ACCESS_TECH_WIFI) }, null, null, null);

			if ((c != null) && (c.moveToFirst())) {
				byteTotal = c.getLong(0);
			}
			c.close();
		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "getTotalCycleUsageMobile(): SQLite exception " + e.getMessage());
		}

		return byteTotal;
	}

	/**
	 * Like getTotalCycleUsage, but limited to one direction: isUpload true sums code 0 rows and
	 * false sums code 1 rows.
	 */
	public synchronized long getDirectionCycleUsage(boolean isMobile, boolean isRoaming, int fromDay, int toDay,
			boolean isUpload) {
		byte bUpload = isUpload ? DIRECTION_UP : DIRECTION_DOWN;

		byte bAccessTech;
		if (isMobile) {
			if (isRoaming) {
				bAccessTech = ACCESS_TECH_MOBILE_ROAMING;
			} else {
				bAccessTech = ACCESS_TECH_MOBILE;
			}
		} else {
			bAccessTech = ACCESS_TECH_WIFI;
		}

		Cursor c = null;
		long byteTotal = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.query(DATA_USAGE_TABLE, new String[] { "SUM(" + DATA_USAGE_BYTES + ")" }, DATA_USAGE_DAY
					+ " >= ? AND " + DATA_USAGE_DAY + " <= ? AND " + DATA_USAGE_ACCESS_TECH + " = ? AND "
					+ DATA_USAGE_DIRECTION + " = ?", new String[] { String.valueOf(fromDay), String.valueOf(toDay),
					String.valueOf(bAccessTech), String.valueOf(bUpload) }, null, null, null);

			if ((c != null) && (c.moveToFirst())) {
				byteTotal = c.getLong(0);
			}
			c.close();
		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "getDirectionCycleUsage(): SQLite exception " + e.getMessage());
		}

		return byteTotal;
	}

	/**
	 * Get per-day byte counts for mobile, roaming or wifi between fromDay and toDay
	 */
	public synchronized Cursor getDayByteCounts(boolean isMobile, boolean isRoaming, int fromDay, int toDay) {
		byte bAccessTech;
		if (isMobile) {
			if (isRoaming) {
				bAccessTech = ACCESS_TECH_MOBILE_ROAMING;
			} else {
				bAccessTech = ACCESS_TECH_MOBILE;
			}
		} else {
			bAccessTech = ACCESS_TECH_WIFI;
		}

		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// GROUP BY day merges that day's upload and download rows into one sum.
			cursor = db.query(DATA_USAGE_TABLE, new String[] { DATA_USAGE_DAY, "SUM (" + DATA_USAGE_BYTES + ")" },
					DATA_USAGE_DAY + " >= ? AND " + DATA_USAGE_DAY + " <= ? AND " + DATA_USAGE_ACCESS_TECH + " = ?",
					new String[] { String.valueOf(fromDay), String.valueOf(toDay), String.valueOf(bAccessTech) }, // values for the "where" statement
					DATA_USAGE_DAY, null, DATA_USAGE_DAY + " ASC");

		} catch (SQLiteException e) {
			// a null cursor is returned on failure
		}

		return cursor;

	}

	/**
	 * Get per-day byte counts for <i>mobile</i> access technology
	 */
	public synchronized Cursor getDayByteCountsMobile(int fromDay, int toDay) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(DATA_USAGE_TABLE, new String[] { DATA_USAGE_DAY, "SUM (" + DATA_USAGE_BYTES + ")" },
					DATA_USAGE_ACCESS_TECH + " != ? AND " + DATA_USAGE_DAY + " >= ? AND " + DATA_USAGE_DAY + " <= ?",
					new String[] { String.valueOf(ACCESS_TECH_WIFI), String.valueOf(fromDay), String.valueOf(toDay) }, // values for the "where" statement
					DATA_USAGE_DAY, null, DATA_USAGE_DAY + " ASC");

		} catch (SQLiteException e) {
			// a null cursor is returned on failure
		}

		return cursor;
	}

	/**
	 * Get per-day byte counts for <i>roaming</i>
	 */

	public synchronized Cursor getDayByteCountsRoaming(int fromDay, int toDay) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(
					DATA_USAGE_TABLE,
					new String[] { DATA_USAGE_DAY, "SUM (" + DATA_USAGE_BYTES + ")" },
					DATA_USAGE_ACCESS_TECH + " == ? AND " + DATA_USAGE_DAY + " >= ? AND " + DATA_USAGE_DAY + " <= ?",
					new String[] { String.valueOf(ACCESS_TECH_MOBILE_ROAMING), String.valueOf(fromDay),
							String.valueOf(toDay) }, // values for the "where" statement
					DATA_USAGE_DAY, null, DATA_USAGE_DAY + " ASC");

		} catch (SQLiteException e) {
			// a null cursor is returned on failure
		}

		return cursor;
	}

	/**
	 * Get per-day byte counts for <i>WIFI</i> access technology
	 */

	public synchronized Cursor getDayByteCountsWIFI(int fromDay, int toDay) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(DATA_USAGE_TABLE, new String[] { DATA_USAGE_DAY, "SUM (" + DATA_USAGE_BYTES + ")" },
					DATA_USAGE_ACCESS_TECH + " == ? AND " + DATA_USAGE_DAY + " >= ? AND " + DATA_USAGE_DAY + " <= ?",
					new String[] { String.valueOf(ACCESS_TECH_WIFI), String.valueOf(fromDay), String.valueOf(toDay) }, // values for the "where" statement
					DATA_USAGE_DAY, null, DATA_USAGE_DAY + " ASC");

		} catch (SQLiteException e) {
			// a null cursor is returned on failure
		}

		return cursor;
	}

	/**
	 * A null argument is logged and nothing is written. The ping result must be non-null, since
	 * its getters are called without a check, while either throughput result may be null.
	 */
	public synchronized void addActiveTestResult(ActiveTestResult activeTestResult) {
		if (activeTestResult == null) {
			Debug.e(LOG_TAG, "The result object must not be null!!");
		} else {
			// Only two codes are written here, so an active test row never carries the roaming
			// code.
			byte bAccessTech = activeTestResult.getIsMobile() ? ACCESS_TECH_MOBILE : ACCESS_TECH_WIFI;
			String connectionType = activeTestResult.getTestConnectionType();
			PingTestData ping = activeTestResult.getPingResult();
			ThroughputTestData httpDown = activeTestResult.getHttpDownloadResult();
			ThroughputTestData httpUp = activeTestResult.getHttpUploadResult();

			try {
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues cv = new ContentValues();

				cv.put(ACTIVE_TEST_USER_DELETED, 0);
				// Stored as whole seconds: 12345678 ms becomes 12345, which getActiveTestResults
				// reads back as 12345000 ms, dropping the 678 ms remainder.
				cv.put(ACTIVE_TEST_TIMESTAMP, (int) (activeTestResult.getTestTimestamp() / 1000));
				cv.put(ACTIVE_TEST_ACCESS_TECH, bAccessTech);
				cv.put(ACTIVE_TEST_CONN_TYPE, connectionType);

				// Ping Result
				cv.put(ACTIVE_TEST_PING_HOSTNAME, ping.getHost());
				cv.put(ACTIVE_TEST_PING_RESULT_CODE, ping.getResultCode());
				cv.put(ACTIVE_TEST_PING_PACKET_COUNT, ping.getRepeats());
				cv.put(ACTIVE_TEST_PING_PACKET_SIZE, ping.getDataSize());
				cv.put(ACTIVE_TEST_PING_PACKETS_SENT, ping.getPacketsSent());
				cv.put(ACTIVE_TEST_PING_PACKETS_RECEIVED, ping.getPacketsReceived());
				cv.put(ACTIVE_TEST_PING_RTT_MIN, ping.getRttMin());
				cv.put(ACTIVE_TEST_PING_RTT_AVG, ping.getRttAvg());
				cv.put(ACTIVE_TEST_PING_RTT_MAX, ping.getRttMax());

				// Download Test Result
				if (httpDown != null) {
					cv.put(ACTIVE_TEST_HTTP_DOWN_HOSTNAME, httpDown.getHost());
					cv.put(ACTIVE_TEST_HTTP_DOWN_RESULT_CODE, httpDown.getResultCode());
					// Example: first data at 2000 and last at 5500 store a duration of 3500.
					cv.put(ACTIVE_TEST_HTTP_DOWN_DURATION, httpDown.getLastDataTime() - httpDown.getFirstDataTime());
					cv.put(ACTIVE_TEST_HTTP_DOWN_DATA_SIZE, httpDown.getDataTransferred());
					cv.put(ACTIVE_TEST_HTTP_DOWN_MAX_SPEED, httpDown.getPeakThroughput());
				} else {
					// For Download Test Failure
					cv.put(ACTIVE_TEST_HTTP_DOWN_RESULT_CODE, ActiveTestResult.ACTIVE_TEST_CANCEL);
				}

				// Upload Test Result
				if (httpUp != null) {
					cv.put(ACTIVE_TEST_HTTP_UP_HOSTNAME, httpUp.getHost());
					cv.put(ACTIVE_TEST_HTTP_UP_RESULT_CODE, httpUp.getResultCode());
					cv.put(ACTIVE_TEST_HTTP_UP_DURATION, httpUp.getLastDataTime() - httpUp.getFirstDataTime());
					cv.put(ACTIVE_TEST_HTTP_UP_DATA_SIZE, httpUp.getDataTransferred());
					cv.put(ACTIVE_TEST_HTTP_UP_MAX_SPEED, httpUp.getPeakThroughput());
				} else {
					// For Upload Test Failure
					cv.put(ACTIVE_TEST_HTTP_UP_RESULT_CODE, ActiveTestResult.ACTIVE_TEST_CANCEL);
				}

				// GPS results
				cv.put(ACTIVE_TEST_LAT, activeTestResult.getLat());
				// Latitude, longitude and accuracy are stored for every row, the same way as for
				// call drops.
				cv.put(ACTIVE_TEST_LNG, activeTestResult.getLng());
				cv.put(ACTIVE_TEST_ACCURACY, activeTestResult.getAccuracy());
				// Insert new active test row
				db.insert(ACTIVE_TEST_TABLE, null, cv);
			} catch (SQLiteException e) {
				Debug.e(LOG_TAG, "addActiveTestResult(): SQLite exception " + e.getMessage());
			}
		}
	}

	/**
	 * Gets a cursor containing results from user active test table, in order of descending id's
	 * 
	 * The caller needs to close the cursor
	 * 
	 * @param numberOfRecords
	 *            maximum number of records returned
	 * @return cursor of the returned records, or null on failure
	 */

	public synchronized Cursor getActiveTestResultsCursor(int numberOfRecords) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(ACTIVE_TEST_TABLE, null, // all fields
					null, null, // selection (where clause), arguments
					null, null, // group by, having
					ID + " DESC", // order by
					String.valueOf(numberOfRecords)); // limit
		} catch (SQLiteException e) {
			// a null cursor is returned on failure
		}
		return cursor;
	}

	/**
	 * Marks a test result as deleted by the user, so that it is no longer returned for display
	 */

	public synchronized void userDeleteActiveTestResult(int recordID) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put(ACTIVE_TEST_USER_DELETED, 1);
			db.update(ACTIVE_TEST_TABLE, cv, ID + "= ?", new String[] { String.valueOf(recordID) });
		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "userDeleteActiveTestResult(): SQLite exception " + e.getMessage());
		}
	}

	/**
	 * Gets up to the specified number of results not deleted by the user, in order of descending id's
	 */

	public synchronized List<ActiveTestResult> getActiveTestResults(int numberOfRecords) {
		Cursor c = null;
		List<ActiveTestResult> resultList = new ArrayList<ActiveTestResult>();

		try {
			c = this.getActiveTestResultsCursor(numberOfRecords);
			if (c == null) {
				return null;
			}

			while (c.moveToNext()) {

				// If ACTIVE_TEST_USER_DELETED == 0 we want to handle the row
				if (c.getInt(c.getColumnIndex(ACTIVE_TEST_USER_DELETED)) <= 0) {
					String testConnectionType = c.getString(c.getColumnIndex(ACTIVE_TEST_CONN_TYPE));

					// PingTestData
					PingTestData pingResult = new PingTestData();
					pingResult.setHost(c.getString(c.getColumnIndex(ACTIVE_TEST_PING_HOSTNAME)));
					pingResult.setResultCode(c.getInt(c.getColumnIndex(ACTIVE_TEST_PING_RESULT_CODE)));
					pingResult.setRepeats(c.getInt(c.getColumnIndex(ACTIVE_TEST_PING_PACKET_COUNT)));
					pingResult.setDataSize(c.getInt(c.getColumnIndex(ACTIVE_TEST_PING_PACKET_SIZE)));
					pingResult.setPacketsSent(c.getInt(c.getColumnIndex(ACTIVE_TEST_PING_PACKETS_SENT)));
					pingResult.setPacketsReceived(c.getInt(c.getColumnIndex(ACTIVE_TEST_PING_PACKETS_RECEIVED)));
					pingResult.setRttMin(c.getInt(c.getColumnIndex(ACTIVE_TEST_PING_RTT_MIN)));
					pingResult.setRttAvg(c.getInt(c.getColumnIndex(ACTIVE_TEST_PING_RTT_AVG)));
					pingResult.setRttMax(c.getInt(c.getColumnIndex(ACTIVE_TEST_PING_RTT_MAX)));

					// Download Test Result
					ThroughputTestData httpDownResult = new ThroughputTestData();
					httpDownResult.setHost(c.getString(c.getColumnIndex(ACTIVE_TEST_HTTP_DOWN_HOSTNAME)));
					httpDownResult.setResultCode(c.getInt(c.getColumnIndex(ACTIVE_TEST_HTTP_DOWN_RESULT_CODE)));
					httpDownResult.setFirstDataTime(0);
					// The stored duration goes into last data time with first set to 0, so last
					// minus first gives the same duration that was written.
					httpDownResult.setLastDataTime(c.getInt(c.getColumnIndex(ACTIVE_TEST_HTTP_DOWN_DURATION)));
					httpDownResult.setDataSize(c.getInt(c.getColumnIndex(ACTIVE_TEST_HTTP_DOWN_DATA_SIZE)));
					httpDownResult.setPeakThroughput(c.getLong(c.getColumnIndex(ACTIVE_TEST_HTTP_DOWN_MAX_SPEED)));

					// Upload Test Result
					ThroughputTestData httpUpResult = new ThroughputTestData();
					httpUpResult.setHost(c.getString(c.getColumnIndex(ACTIVE_TEST_HTTP_UP_HOSTNAME)));
					httpUpResult.setResultCode(c.getInt(c.getColumnIndex(ACTIVE_TEST_HTTP_UP_RESULT_CODE)));
					httpUpResult.setFirstDataTime(0);
					httpUpResult.setLastDataTime(c.getInt(c.getColumnIndex(ACTIVE_TEST_HTTP_UP_DURATION)));
					httpUpResult.setDataSize(c.getInt(c.getColumnIndex(ACTIVE_TEST_HTTP_UP_DATA_SIZE)));
					httpUpResult.setPeakThroughput(c.getLong(c.getColumnIndex(ACTIVE_TEST_HTTP_UP_MAX_SPEED)));
					
					// GPS results
					float lat = c.getFloat(c.getColumnIndex(ACTIVE_TEST_LAT));
					float lng = c.getFloat(c.getColumnIndex(ACTIVE_TEST_LNG));
					float accuracy = c.getFloat(c.getColumnIndex(ACTIVE_TEST_ACCURACY));

					// Column 2 is the timestamp, by the column order of createUserActiveTestTable;
					// the stored seconds are widened to long before multiplying by 1000 to get
					// milliseconds.
					ActiveTestResult activeTestResult = new ActiveTestResult(((long) c.getInt(2)) * 1000, pingResult,
							httpDownResult, httpUpResult, testConnectionType, lat, lng, accuracy);

					// Column 0 is the _id key, which userDeleteActiveTestResult takes as its
					// recordID.
					activeTestResult.setIdInDatabase(c.getInt(0));
					// Only the mobile code reads as true; any other stored code, wifi included,
					// gives false.
					activeTestResult.setIsMobile((c.getInt(c.getColumnIndex(ACTIVE_TEST_ACCESS_TECH)) == ACCESS_TECH_MOBILE) ? true : false);
					resultList.add(activeTestResult);

				}

			}
		} catch (SQLiteException e) {
			Debug.e(LOG_TAG, "getActiveTestResults(): SQLite exception " + e.getMessage());
		} finally {
			// Close the cursor
			if ((c != null) && (!c.isClosed())) {
				c.close();
			}

		}
		return resultList;
	}

	/**
	 * A non-static inner class, so each instance is created through an instance of this helper. id
	 * stays 0 unless getFailedFaultReports sets it.
	 */
	public class FaultReport {

		long timestamp;
		String questionText;
		String optionalText;
		int questionNumber;
		int id;

		public FaultReport(long timestamp, String questionText, String optionalText, int questionNumber) {
			this.timestamp = timestamp;
			this.questionText = questionText;
			this.optionalText = optionalText;
			this.questionNumber = questionNumber;
		}

		public long getTimeStamp() {
			return timestamp;
		}

		public String getQuestionText(){
			return questionText;
		}

		public String getOptionalText() {
			return optionalText;
		}

		public int getQuestionNumber() {
			return questionNumber;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Values read by getDroppedCalls; unlike FaultReport it has no row id.
	 */
	public class DroppedCall {

		long timestamp;
		CallReason dropReason;
		float latitude;
		float longitude;
		float accuracy;


		public DroppedCall(long timestamp, CallReason dropReason, float latitude, float longitude, float accuracy) {

			this.timestamp = timestamp;
			this.dropReason = dropReason;
			this.latitude = latitude;
			this.longitude = longitude;
			this.accuracy = accuracy;
		}

		public long getTimeStamp() {
			return timestamp;
		}

		public CallReason getDropReason() {
			return dropReason;
		}

		public float getLatitude() {
			return latitude;
		}
		public float getLongitude() {
			return longitude;
		}
		public float getAccuracy() {
			return accuracy;
		}
	}
}
