/*
 * Checks that the Debug log methods add lines to a file only while both the static writeFile flag
 * and the static file f are set. Each line holds a timestamp, a level letter and the tag, with a
 * leading "CYSAVAN-" removed from the tag.
 */
package com.cysavan.android.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

	@After
	public void tearDown() {
		// Debug keeps this state in static fields, so it must be reset here or later tests in the
		// same JVM would go on writing to this test's file.
		Debug.writeFile = false;
		Debug.f = null;
	}

	@Test
	public void linesReachTheFileOnlyWhenWriteFileAndFileAreSet() throws Exception {
		File f = File.createTempFile("debug", ".txt");
		f.deleteOnExit();
		Debug.v("CYSAVAN-Test", "not written");
		Debug.writeFile = true;
		Debug.e("CYSAVAN-Test", "no file yet");
		Debug.f = f;
		Debug.v("CYSAVAN-FaultTracker", "posted");
		Debug.d("CYSAVAN", "debug line");
		Debug.i(null, "info line");
		Debug.w("Other", "warning line");
		Debug.e("CYSAVAN-Test", "error line");
		Debug.writeFile = false;
		Debug.e("CYSAVAN-Test", "after");

		List<String> lines = Files.readAllLines(f.toPath());
		// Five lines are expected, because the first call ran without the flag, the second without
		// a file, and the last after the flag was cleared.
		assertEquals(5, lines.size());
		String stamp = "\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d:\\d{3} ";
		assertTrue(lines.get(0), lines.get(0).matches(stamp + "V/FaultTracker posted"));
		assertTrue(lines.get(1), lines.get(1).matches(stamp + "D/CYSAVAN debug line"));
		// A null tag is written as an empty one, which leaves nothing between the slash and the
		// space.
		assertTrue(lines.get(2), lines.get(2).matches(stamp + "I/ info line"));
		assertTrue(lines.get(3), lines.get(3).matches(stamp + "W/Other warning line"));
		assertTrue(lines.get(4), lines.get(4).matches(stamp + "E/Test error line"));
	}
}
