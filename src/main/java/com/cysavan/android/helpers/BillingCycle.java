package com.cysavan.android.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Represents a single billing cycle.
 */
public class BillingCycle {

	/**
	 * Static and replaced by every constructor call, so every instance's toString uses the pattern
	 * chosen by the most recent construction.
	 */
	public static SimpleDateFormat dateFormat;

	private Date startDate;
	private Date endDate;

	public BillingCycle(Date startDate) {
		if (startDate == null)
			throw new IllegalArgumentException("The startDate must not be null.");

		// Only a default locale exactly equal to simplified Chinese gets the numeric month-first
		// pattern. All other locales get day, short month name and year.
		if(Locale.SIMPLIFIED_CHINESE.equals(Locale.getDefault())) {
			dateFormat = new SimpleDateFormat("MM/dd/yy");
		} else {
			dateFormat = new SimpleDateFormat("dd MMM yy");
		}

		// Set the time to 00:00:00.000
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(startDate);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		this.startDate = c.getTime();

		// Set end date
		c.add(Calendar.MONTH, 1);
		// Start 15 Jan ends 14 Feb 23:59:59.999. Start 31 Jan is clamped to 28 or 29 Feb by the
		// month add, then ends a day before that.
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		this.endDate = c.getTime();
	}

	/**
	 * Creates a new BillingCycle with the month of today and startDay as the
	 * day. If <code>startDay</code> is greater than the current day then one is
	 * deducted from this month, so that the last BillingCycle is created. The
	 * <code>startDay</code> should be between 1-28 to avoid problems.
	 */
	public static BillingCycle getCurrentCycle(int startDay) {
		GregorianCalendar c = new GregorianCalendar();
		// If today is before the start day, the current cycle began last month. For example, on 5
		// Mar with startDay 10 the cycle starts 10 Feb.
		if (c.get(Calendar.DAY_OF_MONTH) < startDay)
			c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, startDay);

		return new BillingCycle(c.getTime());
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Returns a BillingCycle with date same as this minus one month.
	 */
	public BillingCycle getPreviousMonth() {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(startDate);
		// Month subtraction clamps the day, so a cycle starting 31 Mar steps back to 28 or 29 Feb.
		c.add(Calendar.MONTH, -1);
		return new BillingCycle(c.getTime());
	}

	@Override
	public String toString() {
		return dateFormat.format(startDate) + " - " + dateFormat.format(endDate);
	}
}
