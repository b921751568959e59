/*
 * Robolectric tests of LocalDatabase that cover four areas: per-day data counters over a billing
 * cycle, saved active test results, dropped calls, and upgrading a hand-built version 7 database
 * without losing its rows. setUp clears the singleton through reflection, so each test gets a
 * fresh instance bound to its own application. Every expected number is traced from the rows the
 * test itself inserts.
 */
package com.cysavan.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysavan.android.helpers.BillingCycle;
import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.library.ping.PingTestData;
import com.cysavan.android.library.throughput.ThroughputTestData;
import com.cysavan.android.persistence.dottypes.CallRecord.CallReason;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// instance is the private static singleton; if it were not cleared, getInstance would
		// return the object from an earlier test with that test's context.
		Field f = LocalDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Turns a Date into the same epoch-day number that the counters store.
	 */
	private static int day(java.util.Date d) {
		return CysavanUtils.getEpochDayWithTimeZoneOffset(d.getTime());
	}

	@Test
	public void dataUsageIsCountedPerDayDirectionAndAccessTechOverTheBillingCycle() {
		LocalDatabase db = LocalDatabase.getInstance(app);
		BillingCycle cycle = BillingCycle.getCurrentCycle(1);
		// from and to are the first and last epoch days of the current cycle; rows dated on those
		// two edge days must count.
		int from = day(cycle.getStartDate()), to = day(cycle.getEndDate());
		int today = CysavanUtils.getEpochDayWithTimeZoneOffset(System.currentTimeMillis());

		// Each call passes a byte count, a direction flag, an epoch day and two more flags. The
		// fourth flag is true for every row counted as mobile below, and the fifth only for the
		// 300-byte row that getDayByteCountsRoaming returns. The 7000 and 9000 rows lie one day
		// outside the cycle.
		db.addToDataCounter(1000, false, from, true, false);
		db.addToDataCounter(500, false, from, true, false);
		db.addToDataCounter(200, true, to, true, false);
		db.addToDataCounter(300, false, to, true, true);
		db.addToDataCounter(4000, false, today, false, false);
		db.addToDataCounter(7000, false, from - 1, true, false);
		db.addToDataCounter(9000, true, to + 1, true, false);

		// today must fall inside the cycle, or the 4000-byte row would not be counted.
		assertTrue(from <= today && today <= to);
		// 1000 + 500 + 200 = 1700: the rows with the fourth flag true and the fifth false, in both
		// directions.
		assertEquals(1700, db.getTotalCycleUsage(true, false, from, to));
		// Only the 300-byte row.
		assertEquals(300, db.getTotalCycleUsage(true, true, from, to));
		// Only the 4000-byte row dated today.
		assertEquals(4000, db.getTotalCycleUsage(false, true, from, to));
		// All four mobile rows inside the cycle: 1000 + 500 + 200 + 300.
		assertEquals(2000, db.getTotalCycleUsageMobile(from, to));
		// Direction flag false gives the 1000 + 500 on day from; with true, the next line gives
		// the 200 on day to.
		assertEquals(1500, db.getDirectionCycleUsage(true, false, from, to, false));
		assertEquals(200, db.getDirectionCycleUsage(true, false, from, to, true));
		// A range past all rows sums to 0 rather than failing.
		assertEquals(0, db.getTotalCycleUsage(true, false, to + 2, to + 9));

		// One row per day, holding the day and its summed bytes, in ascending day order.
		Cursor c = db.getDayByteCounts(true, false, from, to);
		// a counter update while the caller still reads the cursor
		db.addToDataCounter(100, false, to + 3, false, false);
		// Day from merges 1000 and 500 into one row of 1500; day to holds 200.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(from, c.getInt(0));
		assertEquals(1500, c.getLong(1));
		c.moveToNext();
		assertEquals(to, c.getInt(0));
		assertEquals(200, c.getLong(1));
		c.close();
		// Starting at from - 1 brings in the 7000 row, giving days from - 1, from and to; the last
		// row merges 200 + 300 = 500 on day to.
		c = db.getDayByteCountsMobile(from - 1, to);
		assertEquals(3, c.getCount());
		c.moveToLast();
		assertEquals(500, c.getLong(1));
		c.close();
		// Only the row with the fifth flag set.
		c = db.getDayByteCountsRoaming(from, to);
		assertTrue(c.moveToFirst());
		assertEquals(300, c.getLong(1));
		c.close();
		// Only the 4000-byte row dated today, so there is no second row.
		c = db.getDayByteCountsWIFI(from, to);
		assertTrue(c.moveToFirst());
		assertEquals(today, c.getInt(0));
		assertEquals(4000, c.getLong(1));
		assertFalse(c.moveToNext());
		c.close();
	}

	/**
	 * A finished transfer with result 200; after reading back, its duration is expected to be last
	 * minus first.
	 */
	private static ThroughputTestData transfer(String host, int size, long first, long last, long peak) {
		ThroughputTestData t = new ThroughputTestData();
		t.setHost(host);
		t.setResultCode(200);
		t.setDataSize(size);
		t.setFirstDataTime(first);
		t.setLastDataTime(last);
		t.setPeakThroughput(peak);
		return t;
	}

	@Test
	public void activeTestResultsComeBackNewestFirstAsSavedUntilUserDeleted() {
		LocalDatabase db = LocalDatabase.getInstance(app);
		PingTestData ping = new PingTestData("127.0.0.1", 4, 32, true, 3000);
		ping.setResultCode(200);
		ping.setPacketsSent(4);
		ping.setPacketsReceived(3);
		ping.setRttMin(5);
		ping.setRttAvg(9);
		ping.setRttMax(20);
		// The timestamp has a millisecond part, but it reads back as 1700000123000, so only whole
		// seconds survive the save.
		ActiveTestResult first = new ActiveTestResult(1700000123456L, ping,
				transfer("localhost", 100000, 2000, 5500, 8000000L), transfer("up.local", 50000, 100, 1100, 400000L),
				"LTE", 33.9f, 35.5f, 12f);
		first.setIsMobile(true);
		db.addActiveTestResult(first);
		// A default ping with no transfers: on reading back, both transfers carry
		// ACTIVE_TEST_CANCEL and the row is not mobile.
		ActiveTestResult second = new ActiveTestResult(1700000200000L, new PingTestData(), null, null, "WiFi", 0, 0, 0);
		db.addActiveTestResult(second);
		// Saving null adds no row, so the list below still holds two entries.
		db.addActiveTestResult(null);

		// Newest first, so the later timestamp (second) is at index 0 and first is at index 1.
		List<ActiveTestResult> list = db.getActiveTestResults(10);
		assertEquals(2, list.size());
		ActiveTestResult r = list.get(1);
		assertEquals(1700000123000L, r.getTestTimestamp());
		assertTrue(r.getIsMobile());
		assertEquals("LTE", r.getTestConnectionType());
		assertEquals(33.9f, r.getLat(), 0.001f);
		assertEquals(35.5f, r.getLng(), 0.001f);
		assertEquals(12f, r.getAccuracy(), 0.001f);
		PingTestData p = r.getPingResult();
		assertEquals("127.0.0.1 200 4 32 4 3 5 9 20", p.getHost() + " " + p.getResultCode() + " " + p.getRepeats() + " "
				+ p.getDataSize() + " " + p.getPacketsSent() + " " + p.getPacketsReceived() + " " + p.getRttMin() + " "
				+ p.getRttAvg() + " " + p.getRttMax());
		ThroughputTestData down = r.getHttpDownloadResult();
		assertEquals("localhost", down.getHost());
		assertEquals(200, down.getResultCode());
		// 5500 - 2000 = 3500 ms, taken from the first and last data times.
		assertEquals(3500, down.getDataTime());
		assertEquals(100000, down.getDataTransferred());
		// The peak passed to the download transfer comes back as the test's maximum download.
		assertEquals(8000000L, r.getTestMaxDownload());
		// 1100 - 100 = 1000 ms for the upload.
		assertEquals(1000, r.getHttpUploadResult().getDataTime());
		assertEquals(50000, r.getHttpUploadResult().getDataTransferred());
		assertEquals(400000L, r.getTestMaxUpload());

		ActiveTestResult failed = list.get(0);
		assertFalse(failed.getIsMobile());
		assertEquals(ActiveTestResult.ACTIVE_TEST_CANCEL, failed.getHttpDownloadResult().getResultCode());
		assertEquals(ActiveTestResult.ACTIVE_TEST_CANCEL, failed.getHttpUploadResult().getResultCode());
		// The argument caps how many results come back.
		assertEquals(1, db.getActiveTestResults(1).size());

		// After the user deletes it, the row is left out of later reads, and the remaining row
		// keeps its id.
		db.userDeleteActiveTestResult(failed.getIdInDatabase());
		list = db.getActiveTestResults(10);
		assertEquals(1, list.size());
		assertEquals(r.getIdInDatabase(), list.get(0).getIdInDatabase());
	}

	@Test
	public void droppedCallsComeBackNewestFirst() {
		LocalDatabase db = LocalDatabase.getInstance(app);
		// Timestamps here come back unchanged, with no rounding as in the active tests.
		db.addNewCallDrop(1700000000L, CallReason.LOW_RSSI, 33.9f, 35.5f, 20f);
		db.addNewCallDrop(1700000500L, CallReason.OUT_OF_COVERAGE, 34f, 36f, 5f);

		// With -1 both rows come back, newest first; the argument 1 below caps the list at one.
		List<LocalDatabase.DroppedCall> calls = db.getDroppedCalls(-1);
		assertEquals(2, calls.size());
		assertEquals(CallReason.OUT_OF_COVERAGE, calls.get(0).getDropReason());
		LocalDatabase.DroppedCall c = calls.get(1);
		assertEquals(1700000000L, c.getTimeStamp());
		assertEquals(CallReason.LOW_RSSI, c.getDropReason());
		assertEquals(33.9f, c.getLatitude(), 0.001f);
		assertEquals(35.5f, c.getLongitude(), 0.001f);
		assertEquals(20f, c.getAccuracy(), 0.001f);
		assertEquals(1, db.getDroppedCalls(1).size());
	}

	@Test
	public void olderDatabaseUpgradesAndKeepsItsRows() {
		// Builds a version 7 file by hand at the path LocalDatabase opens, before getInstance is
		// first called, so opening it upgrades the existing file instead of creating a new one.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(LocalDatabase.DATABASE_NAME), null);
		// This call_drop table has no accuracy column; the accuracy of 0 read back below is what
		// the upgraded row gets.
		old.execSQL("CREATE TABLE call_drop (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp NUMERIC NOT NULL,"
				+ " reason TEXT, call_drop_lat NUMERIC, call_drop_lng NUMERIC)");
		old.execSQL("INSERT INTO call_drop (timestamp, reason, call_drop_lat, call_drop_lng) VALUES (?, ?, ?, ?)",
				new Object[] { 1600000000L, "BUSY", 1.5f, 2.5f });
		old.execSQL("CREATE TABLE data_usage (_id INTEGER PRIMARY KEY AUTOINCREMENT, num_bytes NUMERIC NOT NULL,"
				+ " day NUMERIC NOT NULL, direction NUMERIC NOT NULL, access_tech NUMERIC NOT NULL)");
		old.execSQL("INSERT INTO data_usage (num_bytes, day, direction, access_tech) VALUES (?, ?, ?, ?)",
				new Object[] { 1234, 19000, 1, 0 });
		old.execSQL("CREATE TABLE user_active_test (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_deleted INTEGER NOT NULL,"
				+ " timestamp NUMERIC NOT NULL, connection_type TEXT, access_tech INTEGER NOT NULL, ping_hostname TEXT,"
				+ " ping_result_code INTEGER NOT NULL, ping_packet_count INTEGER, ping_packet_size INTEGER,"
				+ " ping_packets_sent INTEGER, ping_packets_received INTEGER, ping_rtt_min INTEGER, ping_rtt_avg INTEGER,"
				+ " ping_rtt_max INTEGER, http_down_hostname TEXT, http_down_result_code INTEGER NOT NULL,"
				+ " http_down_duration_ms INTEGER, http_down_data_size_bytes INTEGER, http_down_max_speed INTEGER,"
				+ " http_up_hostname TEXT, http_up_result_code INTEGER NOT NULL, http_up_duration_ms INTEGER,"
				+ " http_up_data_size_bytes INTEGER, http_up_max_speed INTEGER, active_test_lat NUMERIC, active_test_lng NUMERIC)");
		// Only some ping and download columns are set, and the rest stay NULL. The timestamp
		// 1600000000 reads back as 1600000000000 ms.
		old.execSQL("INSERT INTO user_active_test (user_deleted, timestamp, connection_type, access_tech, ping_result_code,"
				+ " ping_rtt_avg, http_down_result_code, http_down_duration_ms, http_up_result_code) VALUES (0, ?, ?, 0, 200, 42, 200, 900, 201)",
				new Object[] { 1600000000L, "3G" });
		// Writes the schema version into the file, and the next open compares it with the current
		// version to decide that an upgrade is needed.
		old.setVersion(7);
		old.close();

		LocalDatabase db = LocalDatabase.getInstance(app);
		List<LocalDatabase.DroppedCall> calls = db.getDroppedCalls(10);
		assertEquals(1, calls.size());
		assertEquals(CallReason.BUSY, calls.get(0).getDropReason());
		assertEquals(1.5f, calls.get(0).getLatitude(), 0.001f);
		assertEquals(0f, calls.get(0).getAccuracy(), 0.001f);
		// The old data_usage row on day 19000, with direction 1 and access_tech 0, is counted by
		// the (true, false) query.
		assertEquals(1234, db.getTotalCycleUsage(true, false, 19000, 19000));
		List<ActiveTestResult> tests = db.getActiveTestResults(5);
		assertEquals(1, tests.size());
		assertEquals(1600000000000L, tests.get(0).getTestTimestamp());
		assertEquals("3G", tests.get(0).getTestConnectionType());
		assertEquals(42, tests.get(0).getPingResult().getRttAvg());
		assertEquals(900, tests.get(0).getHttpDownloadResult().getDataTime());
		assertEquals(0f, tests.get(0).getAccuracy(), 0.001f);
		// With no fault reports stored, the read returns null rather than an empty list.
		assertNull(db.getFailedFaultReports());
	}
}
