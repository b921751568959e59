/*
 * Tests that the record types turn their values into one semicolon-separated line through the
 * native writer. Times are kept in milliseconds but written as whole seconds, and null strings are
 * written as empty fields. Numeric fields with no measurement are written as fixed placeholders.
 * Each test builds a record, sets values, and reads fields back through written. A resetValues
 * call must return every field to its starting output. setUp creates a CysavanInterface before the
 * DotFile so the writer is loaded before any record is written.
 */
package com.cysavan.android.persistence.dottypes;

import static org.junit.Assert.assertEquals;

import com.cysavan.android.CysavanInterface;
import com.cysavan.android.DotFile;
import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.helpers.SignalCounterWithMedian;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Records keep times in milliseconds and write whole seconds, and never hand the native writer a
 * null string: what it would get is written as an empty field.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	private DotFile dots;

	@Before
	public void setUp() throws Exception {
		new CysavanInterface();	// loads the native record writer, as the app does
		dots = new DotFile();
	}

	/** The fields from..to-1 of the one line the record writes. */
	private String written(Record record, int from, int to) throws IOException {
		record.writeDotRecord();
		List<String[]> lines = dots.next();
		assertEquals(1, lines.size());
		// A negative to means "through the last field", so written(h, 0, -1) returns the whole
		// line, record type included. Positive bounds pick a slice, e.g. (2, 3) is only the third
		// field. Exactly one line must come back for each write.
		return String.join(";", Arrays.asList(lines.get(0)).subList(from, to < 0 ? lines.get(0).length : to));
	}

	@Test
	public void handsetAndPlatformWriteSecondsAndEmptyForNull() throws Exception {
		HandsetRecord h = new HandsetRecord();
		// 61999 ms is written as 61, so the seconds are truncated rather than rounded.
		h.setObservationTime(61999);
		h.setMake(null);
		h.setImsi(null);
		h.setGroupId(null);
		h.setSimOperatorId(null);
		assertEquals("HANDSET;61;;;;;;;;;;;;;;", written(h, 0, -1));
		h.setMin("1");
		h.setSimOperatorId("41501");	// also the MIN
		h.setMake("maker");
		assertEquals("maker", written(h, 2, 3));
		assertEquals("41501", written(h, 11, 12));
		// resetValues also clears the time and every string set above, so the line matches a fresh
		// record with time 0.
		h.resetValues();
		assertEquals("HANDSET;0;;;;;;;;;;;;;;", written(h, 0, -1));

		PlatformRecord p = new PlatformRecord();
		p.setObservationTime(5250);
		p.setOsName(null);
		p.setHardwareId(null);
		p.setSystemMemory(2048);
		assertEquals("PLATFORM;5;;;;;;;2048;;", written(p, 0, -1));
	}

	@Test
	public void cellWritesPlaceholdersForMissingSignal() throws Exception {
		CellRecord c = new CellRecord();
		c.setCellEntryTime(5250);
		c.setReasonCode(CysavanUtils.CELL_REASON_PERIODIC);
		// time, observations, seconds, reason ... then RSSI, RSCP and EC/I0: min, median, max, count
		assertEquals("CELL;5;0;0;2", written(c, 0, 5));
		// With no signal samples, each of the three groups is written as 99 for minimum, median
		// and maximum, with a count of 0.
		assertEquals("99;99;99;0;99;99;99;0;99;99;99;0", written(c, 18, 30));

		SignalCounterWithMedian rssi = new SignalCounterWithMedian();
		rssi.addMeasurement(-75);
		rssi.addMeasurement(-85);
		c.setRssi(rssi);
		// Two samples, -75 and -85, give minimum -85 and maximum -75, and the median -80 is the
		// mean of the middle pair.
		assertEquals("-85;-80;-75;2", written(c, 18, 22));
		c.resetValues();
		assertEquals("CELL;0;0;0;0", written(c, 0, 5));
		assertEquals("99;99;99;0", written(c, 18, 22));
	}

	@Test
	public void connectionKeepsSecondsAndSplitsCounts() throws Exception {
		ConnectionRecord c = new ConnectionRecord();
		c.setObservationTime(1234567);
		// The setter drops the sub-second part, so 1234567 ms is stored as 1234000.
		assertEquals(1234000, c.getObservationTime());
		c.setDurationSoFar(5);	// seconds
		assertEquals(5000, c.getDurationSoFar());
		// The duration is measured from the stored 1234000. 1240999 - 1234000 = 6999 ms, which is
		// written as 6 seconds.
		c.updateDurationSoFar(1240999);
		c.setApn(null);
		c.setPdpIpAddress(null);
		c.setInitialAccessTech(CysavanUtils.ACCESS_TECH_LTE);
		c.setTimeBreakReason();
		c.setSleepReason();
		// The 64-bit total is written as two 32-bit halves. 0x500000007 gives the upper word 5 and
		// the lower word 7.
		c.setRxTotalBytes(0x500000007L);
		c.addRxBytes(5000, 1000, 1250);
		// time, duration so far, final, operator, LAC, cell, tech, terminal LAC, cell, tech
		assertEquals("1234;6;0;0;0;0;6;0;0;0", written(c, 1, 11));
		// RSSI max, min, average: none yet; reason flags 1 | 4; ... APN and address
		assertEquals("99;99;99;5", written(c, 11, 15));
		assertEquals(";", written(c, 21, 23));
		// rx total bytes upper, lower, filtered bytes upper, lower ... rx seconds, bits/s avg, max, min
		assertEquals("5;7;0;5000", written(c, 26, 30));
		// The expected 160000 bits/s matches 5000 bytes × 8 over the 250 ms between 1000 and 1250.
		// The whole-second field stays 0 because 250 ms truncates. With one sample, the average,
		// maximum and minimum are all equal.
		assertEquals("0;160000;160000;160000", written(c, 42, 46));

		c.addRssi(-75);
		c.addRssi(-80);
		// The same samples are scaled when the line is written, based on the initial access
		// technology. On LTE they come out as ASU 19, 16 and 18. After switching to Wi-Fi they
		// come out as percentages.
		assertEquals("19;16;18", written(c, 11, 14));	// ASU on a mobile technology
		c.setInitialAccessTech(CysavanUtils.ACCESS_TECH_WIFI);
		assertEquals("55;44;51", written(c, 11, 14));	// percent on Wi-Fi
		c.resetValues();
		assertEquals("0;0;0;0;0;0;0;0;0;0;99;99;99;0", written(c, 1, 15));
	}

	@Test
	public void callWritesEmptyLocationsAndUnknownSignal() throws Exception {
		CallRecord call = new CallRecord();
		call.setStartTime(61999);
		call.setDuration(1500);
		call.set4GDuration(9000);	// kept in memory only
		String stage = "0;0;0;;;0;0;0;99;99";
		// Each of the three stage blocks is written the same way when unset: empty location fields
		// and 99 for signal. The 4G duration does not appear anywhere on the line.
		assertEquals("CALL;61;0;0;1;0;0;0;0;0;0;0;0;" + stage + ";" + stage + ";" + stage, written(call, 0, -1));
	}
}
