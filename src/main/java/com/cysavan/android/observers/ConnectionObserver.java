/*
 * On each start, when posting is enabled and an active network is connected, fills one reused
 * ConnectionRecord from a single snapshot and then writes it. The snapshot holds the time, the
 * operator, and the LAC, cell id and access technology as both initial and terminal values. It
 * adds one RSSI sample, the APN on mobile broadband and the local IP address. Unlike CellObserver,
 * it passes the active NetworkInfo when working out the access technology.
 */
package com.cysavan.android.observers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.insight.Debug;
import com.cysavan.android.insight.SessionInsightService;
import com.cysavan.android.persistence.dottypes.ConnectionRecord;

/**
 * Observer that records the active data connection as it is when the observer runs: its access
 * technology, cell, signal, APN and local address. Nothing is written without a connection.
 */
public class ConnectionObserver extends AbstractObserver {

	private static final String LOG_TAG = "CYSAVAN-ConnectionObserver";

	private TelephonyManager teleMan;
	private ConnectivityManager connMan;
	private WifiManager wiMan;

	private final ConnectionRecord connectionRecord = new ConnectionRecord();

	public ConnectionObserver(Context context) {
		super(context);
		this.teleMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.wiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void startObserver() {
		if (!SessionInsightService.getInstance().isEnabled()) {
			Debug.v(LOG_TAG, "Connection observer not running as posting is currently disabled.");
			return;
		}

		NetworkInfo networkInfo = connMan.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network. Both that case and a
		// network that is not yet connected end the run before the record is touched.
		if (networkInfo == null || !networkInfo.isConnected()) {
			Debug.v(LOG_TAG, "Connection observer: no active connection, nothing to record.");
			return;
		}

		Debug.v(LOG_TAG, "Connection observer running.");

		// The reset comes after the checks, so a skipped run leaves the previous values in the
		// record, though nothing is written then.
		connectionRecord.resetValues();
		connectionRecord.setObservationTime(System.currentTimeMillis());

		int accessTech = CysavanUtils.getCysavanAccessTechnology(teleMan.getNetworkType(), networkInfo);
		CellLocation cellLocation = CysavanUtils.getCellLocation(teleMan);
		int lac = CysavanUtils.getCellLac(cellLocation);
		int cellId = CysavanUtils.getCellId(cellLocation);

		connectionRecord.setOperatorId(CysavanUtils.getOperatorId(teleMan));
		// One observation, so the connection starts and ends on the same cell and technology.
		connectionRecord.setInitialLac(lac);
		connectionRecord.setInitialCellId(cellId);
		connectionRecord.setInitialAccessTech(accessTech);
		connectionRecord.setTerminalLac(lac);
		connectionRecord.setTerminalCellId(cellId);
		connectionRecord.setTerminalAccessTech(accessTech);

		// RSSI in dBm: the Wi-Fi link's on Wi-Fi, the cell's otherwise (from API 28).
		int rssi = CysavanUtils.INVALID_SIGNAL_LEVEL;
		// Only TYPE_WIFI reads the Wi-Fi link. Every other connection type falls to the telephony
		// signal.
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiInfo wi = wiMan.getConnectionInfo();
			// With no connection info the level stays INVALID_SIGNAL_LEVEL and no sample is added.
			if (wi != null)
				rssi = wi.getRssi();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			SignalStrength signalStrength = teleMan.getSignalStrength();
			if (signalStrength != null)
				rssi = CysavanUtils.getRssiDbm(signalStrength);
		}
		if (rssi != CysavanUtils.INVALID_SIGNAL_LEVEL)
			connectionRecord.addRssi(rssi);

		// The APN is set only for the types isMobileBroadBand accepts, so a Wi-Fi record keeps the
		// value from resetValues.
		if (CysavanUtils.isMobileBroadBand(networkInfo.getType()))
			connectionRecord.setApn(CysavanUtils.getApn(this.getContext()));
		// Set on every connection type, Wi-Fi included.
		connectionRecord.setPdpIpAddress(CysavanUtils.getLocalIpAddress());

		Debug.v(LOG_TAG, "startObserver(): Connection Observer sending record for write.");
		connectionRecord.writeDotRecord();

		Debug.v(LOG_TAG, "Connection observer completed.");
	}

	@Override
	public void stopObserver() {
	}

}
