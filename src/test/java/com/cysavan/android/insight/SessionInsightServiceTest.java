/*
 * Drives the SDK the way a fresh app process would. setUp clears the static singletons and fakes
 * the telephony and Wi-Fi state through Robolectric shadows; each test then starts the SDK from
 * the app or from a boot broadcast and runs the services that were requested. The records written
 * are read back through DotFile, one batch per start. The tests check the HANDSET, PLATFORM, CELL
 * and CONNECTION fields, that handset and platform records are written again only when the server
 * address changes, that disabling stops all records, and how Config loads and notifies its
 * listeners.
 */
package com.cysavan.android.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.cysavan.android.DotFile;
import com.cysavan.android.observers.HandsetObserver;
import com.cysavan.android.observers.ObserverManager;

import java.util.HashMap;
import java.util.List;

import lb.android.vodafonecinema.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SessionInsightServiceTest {

	/**
	 * The same address is fed to the Wi-Fi shadow and is expected back in HANDSET field 8 and
	 * PLATFORM field 9.
	 */
	private static final String MAC = "02:1a:11:f0:00:01";

	private Application app;
	private DotFile dots;

	@Before
	public void setUp() throws Exception {
		// A new process: the SDK's singletons and the handset record kept in memory start empty.
		ReflectionHelpers.setStaticField(Config.class, "instance", null);
		// Without these resets, the observer manager and the handset record left by an earlier
		// test would carry over into this one.
		ReflectionHelpers.setStaticField(ObserverManager.class, "instance", null);
		ReflectionHelpers.setStaticField(HandsetObserver.class, "handsetRecord", null);
		app = RuntimeEnvironment.getApplication();

		// The device: a SIM of operator 41501 on an EDGE cell with a -75 dBm GSM signal, and a
		// Wi-Fi radio (not connected; the active network is mobile data).
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setNetworkOperator("41501");
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setSimOperator("41501");
		tm.setDeviceId("356938035643809");
		tm.setSubscriberId("415010123456789");
		tm.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1201, 33107);
		tm.setCellLocation(cell);
		// Only the GSM part carries a value: -75 dBm is the single RSSI sample the CELL and
		// CONNECTION records are checked against.
		tm.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-75, 0, Integer.MAX_VALUE),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress(MAC);
		shadowOf(wifi).setRssi(-70);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		dots = new DotFile();
	}

	/** Runs each service the app asked to start, as the phone would. */
	private void runStartedServices() {
		// Idling first runs the main-thread work already queued, such as a broadcast receiver, so
		// its service start requests are in place before they are drained.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(SessionInsightService.class.getName(), service.getComponent().getClassName());
			// Each requested intent is created and given one start command, with flags 0 and start
			// id 1, as a device would do once per request.
			Robolectric.buildService(SessionInsightService.class, service).create().startCommand(0, 1);
		}
	}

	@SuppressWarnings("unchecked")
	private static void setConfig(String section, String key, String value) {
		// Changes the loaded Config's private sections map by reflection, so the change takes
		// effect without a reload; the section must already exist, or get returns null and put
		// throws.
		HashMap<String, HashMap<String, String>> sections = ReflectionHelpers.getField(Config.getInstance(RuntimeEnvironment.getApplication()), "sections");
		sections.get(section).put(key, value);
	}

	@Test
	public void appStartWritesFourRecordsFromDeviceState() throws Exception {
		MainApp.startCysavan(app);
		runStartedServices();

		List<String[]> records = dots.next();
		assertEquals(4, records.size());
		String[] handset = records.get(0), platform = records.get(1), cell = records.get(2), conn = records.get(3);
		assertEquals("HANDSET", handset[0]);
		// Field 1 is a Unix time in seconds and is accepted within a minute of the test's clock.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(handset[1])) < 60);
		assertEquals(Build.MANUFACTURER, handset[2]);
		assertEquals("356938035643809", handset[5]);
		assertEquals("415010123456789", handset[6]);
		assertEquals("1.0 (#1)", handset[7]);
		assertEquals(MAC, handset[8]);
		assertEquals("41501", handset[11]);
		assertEquals("1", handset[13]);

		assertEquals("PLATFORM", platform[0]);
		assertEquals("Android", platform[2]);
		assertEquals(Build.VERSION.RELEASE, platform[3]);
		assertEquals(Build.MODEL, platform[6]);
		assertEquals(MAC, platform[9]);

		// kind, time, observations, seconds, reason (on demand), operator, LAC, cell, access tech
		// (EDGE) ... connected, RSSI min, median, max, count
		assertEquals("CELL", cell[0]);
		assertEquals("1;0;3;41501;1201;33107;12", String.join(";", List.of(cell).subList(2, 9)));
		// Fields 17 to 21: connected flag 1, then the single -75 dBm sample as min, median and
		// max, with count 1.
		assertEquals("1;-75;-75;-75;1", String.join(";", List.of(cell).subList(17, 22)));

		// kind, time, durations, operator, initial and terminal LAC, cell, access tech, RSSI max,
		// min and average in ASU
		assertEquals("CONNECTION", conn[0]);
		// The GSM signal converts to ASU as (-75 + 113) / 2 = 19; with only one sample, max, min
		// and average all agree.
		assertEquals("41501;1201;33107;12;1201;33107;12;19;19;19", String.join(";", List.of(conn).subList(4, 14)));
	}

	@Test
	public void bootStartsServiceWithoutSplash() throws Exception {
		// No app start call is made here; the broadcast alone has to lead to the service start.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runStartedServices();

		assertEquals("HANDSET PLATFORM CELL CONNECTION", dots.nextKinds());
	}

	@Test
	public void handsetAndPlatformRewrittenOnlyOnNewServerAndNothingWhenDisabled() throws Exception {
		MainApp.startCysavan(app);
		runStartedServices();
		assertEquals("HANDSET PLATFORM CELL CONNECTION", dots.nextKinds());

		// A second start in the same process keeps the handset record held in memory, so only CELL
		// and CONNECTION are written.
		MainApp.startCysavan(app);
		runStartedServices();
		assertEquals("CELL CONNECTION", dots.nextKinds());

		// A new server address makes the next startObservers write the handset and platform again.
		setConfig("ConnectionObserver", "ServerAddress", "127.0.0.1:8765");
		ObserverManager.getInstance(app).startObservers();
		assertEquals("HANDSET PLATFORM CELL CONNECTION", dots.nextKinds());

		// With General Enabled set to 0, startObservers writes no record at all.
		setConfig("General", "Enabled", "0");
		ObserverManager.getInstance(app).startObservers();
		assertEquals("", dots.nextKinds());
	}

	@Test
	public void connectionRecordFollowsActiveNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is now Wi-Fi, while the cell and signal set up in setUp stay as they
		// were.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainApp.startCysavan(app);
		runStartedServices();
		List<String[]> records = dots.next();
		String[] cell = records.get(2), conn = records.get(3);
		// The cell keeps its radio technology but is not the connection; the connection is Wi-Fi
		// (1) with the link's RSSI as a percentage: -70 dBm is 66 %.
		assertEquals("12", cell[8]);
		assertEquals("0", cell[17]);
		assertEquals("1;1201;33107;1;66;66;66", String.join(";", List.of(conn).subList(7, 14)));
		assertEquals("", conn[21]);

		// With no active network, only a CELL record is written.
		shadowOf(cm).setActiveNetworkInfo(null);
		ObserverManager.getInstance(app).startObservers();
		assertEquals("CELL", dots.nextKinds());
	}

	@Test
	public void configLoadsAssetAndTellsListenersOncePerLoad() throws Exception {
		Config config = Config.getInstance(app);
		int[] heard = new int[2];
		// Getting the instance does not load anything: the listener is not called yet and values
		// read as null.
		config.addListener(() -> heard[0]++);
		assertEquals(0, heard[0]);
		assertNull(config.getValue("General", "Enabled"));

		config.load();
		// Each load calls every listener once, and a listener added after a load is called at
		// once.
		assertEquals(1, heard[0]);
		config.addListener(() -> heard[1]++);
		assertEquals(1, heard[1]);

		MainApp.startCysavan(app);
		runStartedServices();
		// The service's own load counts as a second load for both listeners.
		assertEquals(2, heard[0]);
		assertEquals(2, heard[1]);

		assertEquals("localhost:8765", SessionInsightService.getInstance().getLQTServerAddress());
		assertTrue(SessionInsightService.getInstance().isEnabled());
		assertNull(config.getValue("General", "Absent"));
		assertNull(config.getValue("Absent", "Enabled"));
		// A key that is present with an empty value returns the empty string, not the default.
		assertEquals("", config.getConfigurableString("General", "ClientSDKVersion", "x"));
		assertEquals("x", config.getConfigurableString("General", "Absent", "x"));
		assertEquals(45000, config.getConfigurableTime("MyConnection", "RefreshInterval", 1));
		assertEquals(7, config.getConfigurableInt("MyConnection", "WarmUpServer", 7));
		assertEquals(1.5f, config.getConfigurableFloat("SpeedTest", "UploadCalMultiplier", 0f), 0f);
		// The stored Server value does not parse as a float, so the default 2 comes back; the
		// boolean read of Server likewise returns its default true.
		assertEquals(2f, config.getConfigurableFloat("SpeedTest", "Server", 2f), 0f);
		assertTrue(config.getConfigurableBoolean("SpeedTest", "Confirm", false));
		assertTrue(config.getConfigurableBoolean("SpeedTest", "Server", true));
		// A value holding '=' keeps everything after the first one.
		assertEquals("download,localhost:8765/download?size=100000,500,1000,2000,4000",
				config.getValue("MyConnection", "Target2"));
	}
}
