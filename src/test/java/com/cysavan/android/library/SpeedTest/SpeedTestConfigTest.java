/*
 * Checks SpeedTestConfig after the app has started the SDK and the service has loaded the config.
 * It covers the ping, warm-up and calibration settings built from the config, the TUNING line
 * written to the dot file, and how the main test sizes and the recalculated calibration sizes
 * derive from calibration results. setUp clears the singleton by reflection and counts the dot
 * file's lines before the start, so only the lines written by this load are examined.
 */
package com.cysavan.android.library.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cysavan.android.insight.SessionInsightService;
import com.cysavan.android.library.ping.PingTestData;
import com.cysavan.android.library.throughput.ThroughputTestData;

import lb.android.vodafonecinema.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestConfigTest {

	private Application app;
	private SpeedTestConfig config;
	private int linesBefore;

	@Before
	public void setUp() throws Exception {
		Field f = SpeedTestConfig.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		app = RuntimeEnvironment.getApplication();
		linesBefore = dotLines().size();
		// the app starts the SDK, whose service loads the config
		MainApp.startCysavan(app);
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(SessionInsightService.class, service).create().startCommand(0, 1);
		config = SpeedTestConfig.getInstance(app);
	}

	private static List<String> dotLines() throws Exception {
		// The path comes from the CYSAVAN_DOT_FILE environment variable; a file that does not
		// exist reads as no lines, and File throws if the variable is unset.
		File dot = new File(System.getenv("CYSAVAN_DOT_FILE"));
		return dot.exists() ? Files.readAllLines(dot.toPath()) : new ArrayList<String>();
	}

	/**
	 * Builds a calibration result of size bytes whose data spans millis ms, from time 1000 to 1000
	 * + millis.
	 */
	private static ThroughputTestData calResult(int size, int millis) {
		ThroughputTestData r = new ThroughputTestData();
		r.setDataSize(size);
		r.setFirstDataTime(1000);
		r.setLastDataTime(1000 + millis);
		return r;
	}

	@Test
	public void settingsFromConfigAndTuningReachTheNativeLibrary() throws Exception {
		PingTestData ping = config.getPingTestConfig();
		assertEquals("localhost", ping.getHost());
		assertEquals(5, ping.getRepeats());
		assertEquals(8, ping.getDataSize());
		assertEquals(7000, ping.getTimeout());
		PingTestData warmUp = config.getWarmUpConfig();
		assertEquals("localhost", warmUp.getHost());
		assertEquals(1, warmUp.getRepeats());
		assertEquals(64, warmUp.getDataSize());
		assertEquals(3000, warmUp.getTimeout());
		ThroughputTestData down = config.getDownloadCalibrationConfig();
		assertEquals(50000, down.getDataTransferred());
		assertEquals(4000, down.getTimeout());
		assertTrue(down.toString(), down.toString().contains("host=localhost, path=download, direction=1"));
		ThroughputTestData up = config.getUploadCalibrationConfig();
		assertEquals(50000, up.getDataTransferred());
		assertEquals(6000, up.getTimeout());
		assertTrue(up.toString(), up.toString().contains("path=upload, direction=2"));
		assertTrue(config.getConfirm());

		// one line from each SpeedTestConfig that heard this load
		int tuning = 0;
		// Counts only the TUNING lines written since setUp; any number above zero passes, as long
		// as each has the same values.
		for (String l : dotLines().subList(linesBefore, dotLines().size()))
			if (l.startsWith("TUNING")) {
				assertEquals("TUNING;512;16384;0;200;75;95", l);
				tuning++;
			}
		assertTrue(tuning > 0);
	}

	@Test
	public void mainSizeFromCalibrationAndCalibrationSizesAreCapped() {
		// 8000 ms test time / 1000 ms * 50000 bytes, times 1.0 down and 1.5 up
		ThroughputTestData main = config.getDownloadTestConfig(calResult(50000, 1000));
		assertEquals(400000, main.getDataTransferred());
		assertEquals(15000, main.getTimeout());
		assertTrue(main.toString(), main.toString().contains("path=download, direction=1, dataSize=400000, networkPerfType=3"));
		// Upload: 400000 * 1.5 = 600000.
		assertEquals(600000, config.getUploadTestConfig(calResult(50000, 1000)).getDataTransferred());
		// capped at MaxDataSize
		assertEquals(10485760, config.getDownloadTestConfig(calResult(50000, 1)).getDataTransferred());

		// 999 ms falls below the 1000 ms minimum data time, while exactly 1000 ms passes.
		assertTrue(config.isDownloadCalDataTimeTooShort(calResult(50000, 999)));
		assertFalse(config.isDownloadCalDataTimeTooShort(calResult(50000, 1000)));

		// 1000 ms min data time * 50000 bytes / 400 ms; 1400 ms for upload
		assertEquals(125000, config.recalculateDownloadCalSize(50000, 400));
		// 1400 * 50000 / 400 = 175000.
		assertEquals(175000, config.recalculateUploadCalSize(50000, 400));
		// capped at DownloadCalMaxSize
		assertEquals(500000, config.recalculateDownloadCalSize(50000, 50));
		assertEquals(500000, config.recalculateUploadCalSize(50000, 50));
	}
}
