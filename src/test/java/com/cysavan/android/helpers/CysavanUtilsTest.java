/*
 * Robolectric tests of CysavanUtils. They cover device identity with encryption off and with flags
 * 1 and 2, signal unit conversions, access-technology names and codes, byte and throughput
 * formatting, and epoch-day numbering under several default time zones. setUp clears two cached
 * static fields, so each test reads the identity afresh from the shadow TelephonyManager.
 */
package com.cysavan.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CysavanUtilsTest {

	private static final String IMEI = "356938035643809";
	private static final String IMSI = "415011234567890";

	private Application app;
	private TelephonyManager tm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Set to null so that values cached by an earlier test do not carry over.
		for (String name : new String[] { "previousIMEI", "previousIMSI" }) {
			Field f = CysavanUtils.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private void encryption(int flag) {
		// Stores the flag under the EncryptEnable preference key; the tests below check flags 1
		// and 2.
		CysavanUtils.saveCiphConfigToPref(app, flag, "EncryptEnable");
	}

	@Test
	public void identityIsPlainWithoutEncryption() {
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setSubscriberId(IMSI);
		assertEquals(IMEI, CysavanUtils.getInstallationId(app));
		assertEquals(IMSI, CysavanUtils.getIMSI(app));

		// No IMEI: the Android ID, or a single space when there is none.
		shadowOf(tm).setDeviceId(null);
		assertEquals(" ", CysavanUtils.getInstallationId(app));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", CysavanUtils.getInstallationId(app));
		// A null context gives null rather than an exception.
		assertNull(CysavanUtils.getInstallationId(null));
		assertNull(CysavanUtils.getIMSI(null));
	}

	@Test
	public void flag1EncryptsWithAesAndKeepsTheStoredValue() {
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setSubscriberId(IMSI);
		encryption(1);
		String id = CysavanUtils.getInstallationId(app);
		String imsi = CysavanUtils.getIMSI(app);
		// Each encrypted value is 20 to 25 lower-case letters or digits, and the two inputs give
		// different values.
		assertTrue(id, id.matches("[0-9a-z]{20,25}"));
		assertTrue(imsi, imsi.matches("[0-9a-z]{20,25}"));
		assertNotEquals(id, imsi);
		// The encrypted values are kept in preferences under IMEI and IMSI, and repeated calls
		// return the same strings.
		assertEquals(id, CysavanUtils.getCiphValuesFromPref(app, "IMEI"));
		assertEquals(imsi, CysavanUtils.getCiphValuesFromPref(app, "IMSI"));
		assertEquals(id, CysavanUtils.getInstallationId(app));
		assertEquals(imsi, CysavanUtils.getIMSI(app));

		// Another IMEI is encrypted afresh and replaces the stored value.
		shadowOf(tm).setDeviceId("356938035643810");
		String other = CysavanUtils.getInstallationId(app);
		assertNotEquals(id, other);
		assertEquals(other, CysavanUtils.getCiphValuesFromPref(app, "IMEI"));
	}

	@Test
	public void flag2DesDoesNotTakeTheSixteenByteKeySoIdentityFallsBack() {
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setSubscriberId(IMSI);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		encryption(2);
		// With flag 2 the installation id is the Android ID, the IMSI comes back plain, and
		// nothing is stored in preferences.
		assertEquals("9774d56d682e549c", CysavanUtils.getInstallationId(app));
		assertEquals(IMSI, CysavanUtils.getIMSI(app));
		assertNull(CysavanUtils.getCiphValuesFromPref(app, "IMEI"));
		assertNull(CysavanUtils.getCiphValuesFromPref(app, "IMSI"));
	}

	@Test
	public void signalConversions() {
		// ASU to dBm is -113 + 2 × asu, so 0 gives -113 and 31 gives -51; 99 passes through as the
		// invalid level.
		assertEquals(-113, CysavanUtils.convertAsuToRssi(0));
		assertEquals(-51, CysavanUtils.convertAsuToRssi(31));
		assertEquals(99, CysavanUtils.convertAsuToRssi(99));
		// The reverse conversion is clamped to 0..31: (-80 + 113) / 2 = 16.5 becomes 16, -120
		// becomes 0 and -40 becomes 31.
		assertEquals(16, CysavanUtils.convertRssiToAsu(-80));
		assertEquals(0, CysavanUtils.convertRssiToAsu(-120));
		assertEquals(31, CysavanUtils.convertRssiToAsu(-40));
		assertEquals(99, CysavanUtils.convertRssiToAsu(99));
		// Linear between -100 (0 %) and -55 (100 %): (-56 + 100) × 100 / 45 = 97.7, truncated to
		// 97.
		assertEquals(0, CysavanUtils.convertRssiToPercent(-100));
		assertEquals(97, CysavanUtils.convertRssiToPercent(-56));
		assertEquals(100, CysavanUtils.convertRssiToPercent(-55));
		// The same -80 gives 44 for a Wi-Fi record and the ASU value 16 for LTE.
		assertEquals(44, CysavanUtils.convertRssiForDotRecord(-80, CysavanUtils.ACCESS_TECH_WIFI));
		assertEquals(16, CysavanUtils.convertRssiForDotRecord(-80, CysavanUtils.ACCESS_TECH_LTE));
		// upperInt and lowerInt split a long into its high and low 32 bits; the low half is
		// signed, so 0xFFFFFFFF reads as -1.
		assertEquals(5, CysavanUtils.upperInt(0x0000000500000007L));
		assertEquals(7, CysavanUtils.lowerInt(0x0000000500000007L));
		assertEquals(-1, CysavanUtils.lowerInt(0x00000001FFFFFFFFL));
	}

	@Test
	public void accessTechnologyNames() {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		// A connected Wi-Fi NetworkInfo overrides the telephony type, and a disconnected one gives
		// unknown even for LTE. With null, only the telephony type decides.
		assertEquals("LTE", CysavanUtils.getCysavanAccessTechnologyName(TelephonyManager.NETWORK_TYPE_LTE, mobile));
		assertEquals("WiFi", CysavanUtils.getCysavanAccessTechnologyName(TelephonyManager.NETWORK_TYPE_LTE, wifi));
		assertEquals("unknown", CysavanUtils.getCysavanAccessTechnologyName(TelephonyManager.NETWORK_TYPE_LTE, down));
		assertEquals("HSPA+", CysavanUtils.getCysavanAccessTechnologyName(TelephonyManager.NETWORK_TYPE_HSPAP, null));
		assertEquals("CDMA", CysavanUtils.getCysavanAccessTechnologyName(TelephonyManager.NETWORK_TYPE_1xRTT, null));
		assertEquals("unknown", CysavanUtils.getCysavanAccessTechnologyName(TelephonyManager.NETWORK_TYPE_UNKNOWN, null));
		// EDGE maps to GSM and HSPA+ to UTRAN; an unknown type falls back to mobile broadband.
		assertEquals(CysavanUtils.ACCESS_TECH_GSM, CysavanUtils.getCallAccessTech(TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals(CysavanUtils.ACCESS_TECH_UTRAN, CysavanUtils.getCallAccessTech(TelephonyManager.NETWORK_TYPE_HSPAP));
		assertEquals(CysavanUtils.ACCESS_TECH_MOBILE_BROADBAND, CysavanUtils.getCallAccessTech(TelephonyManager.NETWORK_TYPE_UNKNOWN));
	}

	@Test
	public void byteAndThroughputFormattingAndEpochDay() {
		// Steps of 1024: 1536 / 1024 = 1.5 KB, and whole values drop the decimal. GB is the
		// largest unit, so 5000 GB is not scaled further.
		assertEquals("1.5 KB", CysavanUtils.formatByteCount(1536));
		assertEquals("10 KB", CysavanUtils.formatByteCount(10240));
		assertEquals("512 Bytes", CysavanUtils.formatByteCount(512));
		assertEquals("5000 GB", CysavanUtils.formatByteCount(5000L * 1024 * 1024 * 1024));
		// Throughput uses steps of 1000: 2500000 is 2.5 Mbps, and 15900 shows as 15 Kbps,
		// truncated rather than rounded.
		assertEquals("2.5 Mbps", CysavanUtils.formatThroughput(2500000));
		assertEquals("15 Kbps", CysavanUtils.formatThroughput(15900));

		// The default time zone is process-wide, so the finally block restores it for the other
		// tests.
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+2"));
			// GMT+2 adds 7200000 ms: 79199999 + 7200000 = 86399999 is still day 0, and one more
			// millisecond reaches 86400000, which is day 1.
			assertEquals(0, CysavanUtils.getEpochDayWithTimeZoneOffset(79199999L));
			assertEquals(1, CysavanUtils.getEpochDayWithTimeZoneOffset(79200000L));
			// 2023-11-14 03:00 UTC is still 13 Nov in GMT-5; 1 Jul 22:30 UTC is 2 Jul in Berlin (summer time).
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
			// 1699930800000 ms is 03:00 on day 19675 in UTC; minus 5 h it is 22:00 on day 19674.
			assertEquals(19674, CysavanUtils.getEpochDayWithTimeZoneOffset(1699930800000L));
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
			// 1688250600000 ms is 22:30 on day 19539 in UTC; the summer offset of +2 h moves it to
			// 00:30 on day 19540, so the offset has to come from the date and not from the zone's
			// standard +1 h.
			assertEquals(19540, CysavanUtils.getEpochDayWithTimeZoneOffset(1688250600000L));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
