/*
 * On each start, and only while posting is enabled, fills one reused CellRecord and hands it to
 * writeDotRecord. The record gets the serving cell's operator, LAC, cell id, access technology,
 * scrambling code and mobile-connection flag, and from API 28 its rssi and eci0 values.
 * resetValues comes first, so nothing from an earlier run carries into the new record.
 */
package com.cysavan.android.observers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.helpers.SignalCounterWithMedian;
import com.cysavan.android.insight.Debug;
import com.cysavan.android.insight.SessionInsightService;
import com.cysavan.android.persistence.dottypes.CellRecord;

/**
 * Observer that records the serving cell and its signal, one record per run.
 */
public class CellObserver extends AbstractObserver {

	private static final String LOG_TAG = "CYSAVAN-CellObserver";

	private TelephonyManager teleMan;
	private ConnectivityManager connMan;

	/**
	 * One record for the life of the observer; every run overwrites it instead of allocating a new
	 * one.
	 */
	private final CellRecord cellRecord = new CellRecord();

	public CellObserver(Context context) {
		super(context);
		this.teleMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public void startObserver() {
		// Checked on every start, so a reload that turns posting off stops new records from the
		// next run.
		if (!SessionInsightService.getInstance().isEnabled()) {
			Debug.v(LOG_TAG, "Cell observer not running as posting is currently disabled.");
			return;
		}

		Debug.v(LOG_TAG, "Cell observer running.");

		cellRecord.resetValues();
		CellLocation cellLocation = CysavanUtils.getCellLocation(teleMan);

		cellRecord.setCellEntryTime(System.currentTimeMillis());
		// Marked on-demand because a record is made each time the observer runs, not when the cell
		// changes.
		cellRecord.setReasonCode(CysavanUtils.CELL_REASON_ON_DEMAND);
		cellRecord.addObservation();
		cellRecord.setOperatorId(CysavanUtils.getOperatorId(teleMan));
		cellRecord.setLac(CysavanUtils.getCellLac(cellLocation));
		cellRecord.setCellId(CysavanUtils.getCellId(cellLocation));
		// The radio technology alone: a Wi-Fi connection does not change the serving cell.
		cellRecord.setAccessTechnology(CysavanUtils.getCysavanAccessTechnology(teleMan.getNetworkType(), null));
		cellRecord.setPrimaryScramblingCode(CysavanUtils.getPrimaryScramblingCode(cellLocation));
		// True only when the current network type is MBB, so the flag is false while the device is
		// on Wi-Fi.
		cellRecord.setConnected(CysavanUtils.getCurrentNetworkType(connMan) == CysavanUtils.NetworkType.MBB);

		// The current signal can only be asked for from API 28; before that the counters stay
		// null and the record carries the 99 placeholders.
		SignalStrength signalStrength = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? teleMan.getSignalStrength() : null;
		if (signalStrength != null) {
			int rssi = CysavanUtils.getRssiDbm(signalStrength);
			// Each value is checked on its own against INVALID_SIGNAL_LEVEL. A valid one goes into
			// a new counter holding that single measurement, and an invalid one leaves its counter
			// unset.
			if (rssi != CysavanUtils.INVALID_SIGNAL_LEVEL) {
				SignalCounterWithMedian rssiCounter = new SignalCounterWithMedian();
				rssiCounter.addMeasurement(rssi);
				cellRecord.setRssi(rssiCounter);
			}
			int eci0 = CysavanUtils.getEci0(signalStrength);
			if (eci0 != CysavanUtils.INVALID_SIGNAL_LEVEL) {
				SignalCounterWithMedian eci0Counter = new SignalCounterWithMedian();
				eci0Counter.addMeasurement(eci0);
				cellRecord.setEci0(eci0Counter);
			}
		}

		Debug.v(LOG_TAG, "startObserver(): Cell Observer sending record for write.");
		// Writes whatever the record holds at this point, including the unset signal counters
		// before API 28.
		cellRecord.writeDotRecord();

		Debug.v(LOG_TAG, "Cell observer completed.");
	}

	@Override
	public void stopObserver() {
	}

}
