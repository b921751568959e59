/*
 * Accumulates one data-connection session and hands it to a native writer. The session covers
 * start time and durations, initial and terminal cell, RSSI samples, PDP and APN details, reason
 * bit flags, and raw and filtered receive and transmit counts. Two DataCounters supply filtered
 * byte counts and rate statistics, while the *Total* fields are set or accumulated directly by
 * callers and are never derived from the counters. Times are held in milliseconds and become whole
 * seconds when written; 64-bit counts are split into int pairs. resetValues clears scalars and all
 * three counters so the instance can be reused.
 */
package com.cysavan.android.persistence.dottypes;

import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.helpers.DataCounter;
import com.cysavan.android.helpers.SignalCounter;

public class ConnectionRecord implements Record {
	private static final String LOG_TAG = "CYSAVAN-ConnectionRecord";
	
	// Bit flags for the "rd" reason field
	private final byte TIME_BREAK_REASON = 1;
	private final byte UNFILTERED_COUNTS_REASON = 2;
	private final byte SLEEP_REASON = 4;
	private final byte SHUTDOWN_REASON = 8;
	private final byte SPLIT_SESSION_REASON = 16;
	
	// Session begin timestamp
	private long observationTime;	// also known as 'rt'
	// Session duration so far
	private long durationSoFar;		// also known as 'dv'
	// Final session duration
	private long finalDuration;
	
	/**
	 * Never null: setApn and resetScalars both turn a missing value into an empty string.
	 * pdpIpAddress follows the same rule.
	 */
	private String apn;
	private String pdpIpAddress;
	private int terminalAccessTech;
	private int terminalLac;
	private int terminalCellId;

	/**
	 * Final and created in the constructor, so resetValues clears the same object instead of
	 * replacing it.
	 */
	private final SignalCounter rssi;
	
	/**
	 * Bitmask of the *_REASON flags. Each set*Reason method ORs its bit in without clearing
	 * others, for example sleep then shutdown gives 4 | 8 = 12. Only setReason or resetScalars
	 * removes bits.
	 */
	private byte reason;

	//////////
	// Data counters
	//////////
	private long firstDataTime;
	private long lastDataTime;
	/**
	 * Supplies the filtered received byte count and the active-seconds and bits-per-second
	 * statistics written to the record.
	 */
	private final DataCounter rxCounter = new DataCounter();
	private final DataCounter txCounter = new DataCounter();
	/**
	 * Unfiltered totals, maintained only through the set and add methods below and separate from
	 * rxCounter's filtered bytes.
	 */
	private long rxTotalBytes;
	private long rxFilteredPackets;
	private long rxTotalPackets;
	private long txTotalBytes;
	private long txFilteredPackets;
	private long txTotalPackets;
	
	private int initialLac;
	private int initialCellId;
	private int initialAccessTech;
	
	private int operatorId;
	
	private int modemTermError;
	
	private byte tissCount;
	private byte debug;
	
	//PDP connection id
	private int pdpConnectionId;
    //PDP type
	private int pdpType;
	//PDP Data Compression 
	private int pdpDataCompression;
	//PDP Header Compression
	private int pdpHeaderCompression;
	
	
	/**
	 * Resets all scalar fields and delegates to reseting the signal and data counters.
	 */
	@Override
	public final void resetValues() {
		// Clears scalars first, then the RSSI counter and both data counters in place; the order
		// among these four calls does not matter.
		resetScalars();
		rssi.resetValues();
		rxCounter.resetValues();
		txCounter.resetValues();
	}
	
	/**
	 * Resets scalar fields.
	 */
	private void resetScalars() {
        lastDataTime = 0;
        firstDataTime = 0;
        observationTime = 0;
        finalDuration = 0;
        durationSoFar = 0;

        terminalAccessTech = 0;
        terminalCellId = 0;
        terminalLac = 0;
		
		initialLac = 0;
		initialCellId = 0;
		initialAccessTech = 0;
		
		operatorId = 0;
		
		modemTermError = 0;
		
		pdpHeaderCompression = 0;
		
		pdpDataCompression = 0;		
		
		pdpType = 0;
		
		pdpConnectionId = 0;		
		
		pdpIpAddress ="";
		
        apn = "";

        debug = 0;
        tissCount = 0;
        reason = 0;

        rxTotalPackets = 0;
        rxFilteredPackets = 0;
        rxTotalBytes = 0;
        txTotalPackets = 0;
        txFilteredPackets = 0;
        txTotalBytes = 0;
	}
	
	public long getObservationTime() {
		return observationTime;
	}

	/**
	 * Truncates to a whole second, for example 12,345,678 ms becomes 12,345,000 ms.
	 */
	public void setObservationTime(long observationTime) {
		//store time down to second granularity
		this.observationTime = (observationTime / 1000) * 1000;
	}

	public long getDurationSoFar() {
		return durationSoFar;
	}

	/**
	 * Takes milliseconds unchanged. The int overload below takes seconds instead, and Java picks
	 * it whenever the argument's static type is int: setDurationSoFar(5) stores 5000, while
	 * setDurationSoFar(5L) stores 5.
	 */
	public void setDurationSoFar(long duration) {
		this.durationSoFar = duration;
	}
	
	/**
	 * Seconds to milliseconds. The multiplication is done in int before widening to long, so
	 * values above 2,147,483 seconds wrap.
	 */
	public void setDurationSoFar(int duration) {
		this.durationSoFar = duration * 1000;
	}

	/**
	 * Measures from the truncated start. If the start was set as 10,500 it is stored as 10,000, so
	 * a timestamp of 15,200 gives 5,200 ms.
	 */
	public void updateDurationSoFar(long timestamp) {
		durationSoFar = timestamp - observationTime;
	}

	public long getDuration() {
		return finalDuration;
	}

	public void setDuration(long duration) {
		this.finalDuration = duration;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

	public int getInitialLac() {
		return initialLac;
	}

	public void setInitialLac(int initialLac) {
		this.initialLac = initialLac;
	}

	public int getInitialCellId() {
		return initialCellId;
	}

	public void setInitialCellId(int initialCellId) {
		this.initialCellId = initialCellId;
	}

	public int getInitialAccessTech() {
		return initialAccessTech;
	}

	public void setInitialAccessTech(int initialAccessTech) {
		this.initialAccessTech = initialAccessTech;
	}

	 public int getTerminalLac() {
		return terminalLac;
	}

	public void setTerminalLac(int terminalLac) {
		this.terminalLac = terminalLac;
	}

	public int getTerminalCellId() {
		return terminalCellId;
	}

	public void setTerminalCellId(int terminalCellId) {
		this.terminalCellId = terminalCellId;
	}

	public int getTerminalAccessTech() {
		return terminalAccessTech;
	}

	public void setTerminalAccessTech(int terminalAccessTech) {
		this.terminalAccessTech = terminalAccessTech;
	}

	/**
	 * Stores the raw value; conversion with the access technology happens only in writeDotRecord.
	 */
	public void addRssi(int rawRssi) {
		rssi.addMeasurement(rawRssi);
	}

	public byte getReason() {
		return reason;
	}

	public void setReason(byte reason) {
		this.reason = reason;
	}
	
	public void setTimeBreakReason() {
		reason |= TIME_BREAK_REASON;
	}

	public void setUnfilteredReason() {
		reason |= UNFILTERED_COUNTS_REASON;
	}
	
	public void setSleepReason() {
		reason |= SLEEP_REASON;
	}

	public void setShutdownReason() {
		reason |= SHUTDOWN_REASON;
	}

	public void setSplitSessionReason() {
		reason |= SPLIT_SESSION_REASON;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		if (apn == null)
			this.apn = "";
		else
			this.apn = apn;
	}

	public String getPdpIpAddress() {
		return pdpIpAddress;
	}

	public void setPdpIpAddress(String pdpIpAddress) {
        if (pdpIpAddress == null) {
            this.pdpIpAddress = "";
        } else {
            this.pdpIpAddress = pdpIpAddress;
        }
	}

	public long getFirstDataTime() {
		return firstDataTime;
	}

	public void setFirstDataTime(long firstDataTime) {
		this.firstDataTime = firstDataTime;
	}

	public long getLastDataTime() {
		return lastDataTime;
	}

	public void setLastDataTime(long lastDataTime) {
		this.lastDataTime = lastDataTime;
	}

	/**
	 * Filtered cumulative bytes from rxCounter, distinct from getRxTotalBytes.
	 */
	public long getRxBytes() {
		return rxCounter.getCumulativeBytes();
	}

	/**
	 * The start and end times go to the counter along with the bytes, feeding its active-seconds
	 * and bit-rate figures.
	 */
	public void addRxBytes(long bytes, long startTime, long endTime) {
		rxCounter.addBytes(bytes, startTime, endTime);
	}

	public long getRxTotalBytes() {
		return rxTotalBytes;
	}

	public void setRxTotalBytes(long rxTotalBytes) {
		this.rxTotalBytes = rxTotalBytes;
	}

	/**
	 * Adds a delta to the running unfiltered total instead of replacing it.
	 */
	public void addRxTotalBytes(long rxTotalBytes) {
		this.rxTotalBytes += rxTotalBytes;
	}

	public long getRxFilteredPackets() {
		return rxFilteredPackets;
	}

	public void setRxFilteredPackets(long rxFilteredPackets) {
		this.rxFilteredPackets = rxFilteredPackets;
	}

	public void addRxFilteredPackets(long rxFilteredPackets) {
		this.rxFilteredPackets += rxFilteredPackets;
	}

	public long getRxTotalPackets() {
		return rxTotalPackets;
	}

	public void setRxTotalPackets(long rxTotalPackets) {
		this.rxTotalPackets = rxTotalPackets;
	}

	public void addRxTotalPackets(long rxTotalPackets) {
		this.rxTotalPackets += rxTotalPackets;
	}

	public long getTxBytes() {
		return txCounter.getCumulativeBytes();
	}

	public void addTxBytes(long bytes, long startTime, long endTime) {
		txCounter.addBytes(bytes, startTime, endTime);
	}

	public long getTxTotalBytes() {
		return txTotalBytes;
	}

	public void setTxTotalBytes(long txTotalBytes) {
		this.txTotalBytes = txTotalBytes;
	}

	public void addTxTotalBytes(long txTotalBytes) {
		this.txTotalBytes += txTotalBytes;
	}

	public long getTxFilteredPackets() {
		return txFilteredPackets;
	}

	public void setTxFilteredPackets(long txFilteredPackets) {
		this.txFilteredPackets = txFilteredPackets;
	}

	public void addTxFilteredPackets(long txFilteredPackets) {
		this.txFilteredPackets += txFilteredPackets;
	}

	public long getTxTotalPackets() {
		return txTotalPackets;
	}

	public void setTxTotalPackets(long txTotalPackets) {
		this.txTotalPackets = txTotalPackets;
	}

	public void addTxTotalPackets(long txTotalPackets) {
		this.txTotalPackets += txTotalPackets;
	}

	/**
	 * Returns the live counter, so changes made through it show up in the next writeDotRecord.
	 */
	public DataCounter getRxCounter() {
		return rxCounter;
	}

	public DataCounter getTxCounter() {
		return txCounter;
	}

	/**
	 * Every millisecond time or duration is divided by 1000 and cast to int, truncating, for
	 * example a durationSoFar of 125,999 ms is written as 125. The counter statistics are read at
	 * call time, so whatever was added before this call is included.
	 */
	@Override
	public void writeDotRecord() {
	    // Filtered byte counts come from the data counters
	    long rxBytes = rxCounter.getCumulativeBytes(); 
	    // Read once here so the same values feed both halves of each upper and lower pair.
	    long txBytes = txCounter.getCumulativeBytes();
	    
		// Arguments reach the native method by position only, so this order must follow its
		// declaration. All RSSI values are converted using initialAccessTech, even when the
		// session ended on another technology. Each 64-bit count is passed as an upper and lower
		// int pair built by CysavanUtils.
		writeConnectionDotRecord(
				/*rt*/(int) (observationTime / 1000),
				/*dv*/(int) (durationSoFar / 1000),
				(int) (finalDuration / 1000),
				operatorId,
				initialLac,
				initialCellId,
				initialAccessTech,
				terminalLac,
				terminalCellId,
				terminalAccessTech,
				CysavanUtils.convertRssiForDotRecord(rssi.getMax(), initialAccessTech),
				CysavanUtils.convertRssiForDotRecord(rssi.getMin(), initialAccessTech),
				CysavanUtils.convertRssiForDotRecord(rssi.getAvg(), initialAccessTech),
				/*rd*/reason,
				tissCount,
				debug,
				pdpConnectionId, pdpType, pdpDataCompression, pdpHeaderCompression, 
				apn,		
				pdpIpAddress,
				modemTermError,
				(int) (firstDataTime / 1000),
				(int) (lastDataTime / 1000),
				CysavanUtils.upperInt(rxTotalBytes),	CysavanUtils.lowerInt(rxTotalBytes),
				CysavanUtils.upperInt(rxBytes),	CysavanUtils.lowerInt(rxBytes),
				CysavanUtils.upperInt(rxTotalPackets),	CysavanUtils.lowerInt(rxTotalPackets),
				CysavanUtils.upperInt(rxFilteredPackets), CysavanUtils.lowerInt(rxFilteredPackets),
				CysavanUtils.upperInt(txTotalBytes),	CysavanUtils.lowerInt(txTotalBytes),
				CysavanUtils.upperInt(txBytes),	CysavanUtils.lowerInt(txBytes),
				CysavanUtils.upperInt(txTotalPackets),	CysavanUtils.lowerInt(txTotalPackets),
				CysavanUtils.upperInt(txFilteredPackets), CysavanUtils.lowerInt(txFilteredPackets),
				rxCounter.getActiveSeconds(), 
				rxCounter.getBitsPerSecAverage(),
				rxCounter.getBitsPerSecMax(), 
				rxCounter.getBitsPerSecMin(),
				txCounter.getActiveSeconds(), 
				txCounter.getBitsPerSecAverage(),
				txCounter.getBitsPerSecMax(), 
				txCounter.getBitsPerSecMin());
	}

	/**
	 * Implemented in native code through JNI. Parameters carry no names across the boundary, so
	 * reordering here without changing the call in writeDotRecord would silently swap fields.
	 */
	private native void writeConnectionDotRecord(
			int observationTime,
			int durationSoFar,
			int durationFinal,
			int operatorId,
			int initialLac,
			int initialCellId,
			int initialAccessTech,
			int terminalLac,
			int terminalCellId,
			int terminalAccessTech,
			int rssiMax, int rssiMin, int rssiAvg,
			byte reason,
			byte tissCount,
			byte debug,
			int pdpConnectionId,
			int pdpType,			
			int pdpDataCompression,  
			int pdpHeaderCompression, 			
			String apn,			
			String pdpIpAddress,
			int modemTermError,  
			int firstDataTime,
			int lastDataTime,
			int totalRxBytesUpper, int totalRxBytesLower,
			int rxBytesUpper, int rxBytesLower,
			int totalRxPacketsUpper, int totalRxPacketsLower,
			int rxPacketsUpper, int rxPacketsLower,
			int totalTxBytesUpper, int totalTxBytesLower,
			int txBytesUpper, int txBytesLower,
			int totalTxPacketsUpper, int totalTxPacketsLower,
			int txPacketsUpper, int txPacketsLower,
			int rxSessionDuration,
			int rxBitsPerSecAvg,
			int rxBitsPerSecMax,
			int rxBitsPerSecMin,
			int txSessionDuration,
			int txBitsPerSecAvg,
			int txBitsPerSecMax,
			int txBitsPerSecMin);
	
	/**
	 * rssi is final and must be assigned here. Only resetScalars runs, since the counters have
	 * just been constructed.
	 */
	public ConnectionRecord() {
		rssi = new SignalCounter();
		resetScalars();
	}

}
