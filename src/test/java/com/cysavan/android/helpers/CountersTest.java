/*
 * Tests DataCounter, SignalCounter and SignalCounterWithMedian by tracing every aggregate from a
 * short fixed series of samples, including which samples are skipped and what resetValues
 * restores. The arguments to addBytes are bytes, start time and end time in milliseconds.
 */
package com.cysavan.android.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountersTest {

	@Test
	public void dataCounterSumsTimedChunks() {
		DataCounter c = new DataCounter();
		assertEquals(0, c.getBytesPerSecAverage());

		// 5000 bytes over 250 ms is 20000 B/s.
		c.addBytes(5000, 1000, 1250);	// 20000 B/s
		c.addBytes(0, 1300, 1400);		// no bytes: ignored
		c.addBytes(100, 2000, 2000);	// no duration: ignored
		c.addBytes(100, 2100, 2000);	// negative duration: ignored
		c.addBytes(1000, 3000, 4000);	// 1000 B/s
		// 5000 + 1000 = 6000 bytes, since the three skipped calls add nothing.
		assertEquals(6000, c.getCumulativeBytes());
		assertEquals(48000, c.getCumulativeBits());
		// 250 + 1000 = 1250 ms of valid chunks; 1.25 s rounds down to 1.
		assertEquals(1250, c.getActiveMilliseconds());
		assertEquals(1, c.getActiveSeconds());
		// Elapsed time runs from the first data time to the last: 4000 - 1000.
		assertEquals(3000, c.getElapsedTime());
		assertEquals(1000, c.getFirstDataTime());
		assertEquals(4000, c.getLastDataTime());
		// 6000 bytes over 1250 active ms is 4800 B/s, and times 8 that is 38400 bit/s.
		assertEquals(4800, c.getBytesPerSecAverage());
		assertEquals(38400, c.getBitsPerSecAverage());
		// The slowest chunk is 1000 B/s; the fastest is 20000 B/s, which times 8 is 160000 bit/s.
		assertEquals(1000, c.getBytesPerSecMin());
		assertEquals(160000, c.getBitsPerSecMax());

		c.addBytes(1, 5000, 5249);		// 1499 ms active: 1 s
		assertEquals(1, c.getActiveSeconds());
		c.addBytes(1, 6000, 6001);		// 1500 ms active: 2 s
		// Rounding is half-up, so 1500 ms counts as 2 s.
		assertEquals(2, c.getActiveSeconds());
		// The 1-byte chunk over 249 ms is 1000 / 249 = 4 B/s after truncation, below the earlier
		// minimum of 1000.
		assertEquals(4, c.getBytesPerSecMin());
		// The asserts after this show that min, max, first data time and elapsed time all start
		// over.
		c.resetValues();
		c.addBytes(300, 7000, 8000);
		assertEquals(300, c.getBytesPerSecMin());
		assertEquals(300, c.getBytesPerSecMax());
		assertEquals(7000, c.getFirstDataTime());
		// 8000 - 7000, measured from the first chunk added after the reset.
		assertEquals(1000, c.getElapsedTime());
	}

	@Test
	public void signalCountersSkipTheInvalidLevel() {
		SignalCounter s = new SignalCounter();
		// With no samples, min, max and average all return the invalid level 99.
		assertEquals(99, s.getMin());
		assertEquals(99, s.getMax());
		assertEquals(99, s.getAvg());
		// 99 is skipped, so only -80 and -91 count.
		s.addMeasurement(99);
		s.addMeasurement(-80);
		s.addMeasurement(-91);
		assertEquals(2, s.getSampleCount());
		assertEquals(-91, s.getMin());
		assertEquals(-80, s.getMax());
		assertEquals(-85, s.getAvg());	// -171 / 2 truncated toward zero
		s.resetValues();
		assertEquals(0, s.getSampleCount());
		assertEquals(99, s.getAvg());

		SignalCounterWithMedian m = new SignalCounterWithMedian();
		assertEquals(99, m.getMedian());
		m.addMeasurement(-80);
		m.addMeasurement(-83);
		// With an even count the median is the mean of -80 and -83, which is -81.5, truncated
		// toward zero to -81.
		assertEquals(-81, m.getMedian());
		m.addMeasurement(99);
		m.addMeasurement(-70);
		assertEquals(3, m.getSampleCount());
		// 99 is skipped; sorted, the samples are -83, -80, -70, so the middle value is -80.
		assertEquals(-80, m.getMedian());
		assertEquals(-83, m.getMin());
		m.resetValues();
		// After the reset, min is back to 99 and the median starts over from the next sample.
		assertEquals(99, m.getMedian());
		assertEquals(99, m.getMin());
		m.addMeasurement(-60);
		assertEquals(-60, m.getMedian());
	}
}
