/*
 * Holds what has been observed about one serving cell, ready to hand to a native writer in one
 * call. It keeps the current and the "new" cell identifiers, scrambling codes, a connected flag,
 * three optional signal counters and technology-specific fields. Callers fill it through setters
 * and add* methods, and copyNewValuesToCurrent turns the new identifiers into the current ones.
 * writeDotRecord converts and flattens everything into positional arguments, and resetValues
 * zeroes the instance so it can be reused. The two arrays are allocated once in the constructor
 * and are then cleared in place.
 */
package com.cysavan.android.persistence.dottypes;

import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.helpers.SignalCounterWithMedian;

public class CellRecord implements Record {
    
    // Constants
    public static final byte NUMBER_SCRAMBLING_CODES = 6;

    
    // Observation of one cell
    private long cellEntryTime;
    /**
     * Count of observations, raised one at a time by addObservation; only setObservations or
     * resetValues lowers it.
     */
    private int observations;
    /**
     * Running total kept by addSecsInCell, which adds each delta instead of replacing the value.
     */
    private int secsInCell;

    // Cell info
    private char reasonCode;
    private int operatorId;
    private int lac;
    private int cellId;
    private int accessTechnology;
    /**
     * Second set of cell identifiers; copyNewValuesToCurrent copies these four into operatorId,
     * lac, cellId and accessTechnology.
     */
    private int newOperatorId;
    private int newLac;
    private int newCellId;
    private int newAccessTechnology;
    private int primaryScramblingCode;
    /**
     * Raised by addScramblingCodeCount and independent of how many slots of scramblingCodes are
     * filled.
     */
    private int scramblingCodeCount;
    private int scramblingChangeCount;
    private int[] scramblingCodes;

    // Traffic
    private boolean connected;

    // Signal info
    private SignalCounterWithMedian rssi;
    private SignalCounterWithMedian eci0;
    private SignalCounterWithMedian rscp;
    
    // CDMA
    private char[] sectorId;
    private int subnetMask;

    // GSM
    private int colourCode;

    // TD-SCDMA
    private int pnOffset;
    
    /**
     * The arrays must exist before resetValues runs, because resetValues writes into them by index
     * and would throw NullPointerException on null arrays.
     */
    public CellRecord() {
        scramblingCodes = new int[NUMBER_SCRAMBLING_CODES];
        rssi = null;
        eci0 = null;
        rscp = null;
        sectorId = new char[16];
        resetValues();
    }

    public int getAccessTechnology() {
        return accessTechnology;
    }

    public void setAccessTechnology(int accessTechnology) {
        this.accessTechnology = accessTechnology;
    }

    public long getCellEntryTime() {
        return cellEntryTime;
    }

    public void setCellEntryTime(long cellEntryTime) {
        this.cellEntryTime = cellEntryTime;
    }

    public int getCellId() {
        return cellId;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public int getColourCode() {
        return colourCode;
    }

    public void setColourCode(int colourCode) {
        this.colourCode = colourCode;
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public SignalCounterWithMedian getEci0() {
        return eci0;
    }

    public void setEci0(SignalCounterWithMedian eci0) {
        this.eci0 = eci0;
    }

    public int getLac() {
        return lac;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public int getNewAccessTechnology() {
        return newAccessTechnology;
    }

    public void setNewAccessTechnology(int newAccessTechnology) {
        this.newAccessTechnology = newAccessTechnology;
    }

    public int getNewCellId() {
        return newCellId;
    }

    public void setNewCellId(int newCellId) {
        this.newCellId = newCellId;
    }

    public int getNewLac() {
        return newLac;
    }

    public void setNewLac(int newLac) {
        this.newLac = newLac;
    }

    public int getNewOperatorId() {
        return newOperatorId;
    }

    public void setNewOperatorId(int newOperatorId) {
        this.newOperatorId = newOperatorId;
    }

    public int getObservations() {
        return observations;
    }

    public void setObservations(int observations) {
        this.observations = observations;
    }

    public void addObservation() {
        this.observations++;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public int getPnOffset() {
        return pnOffset;
    }

    public void setPnOffset(int pnOffset) {
        this.pnOffset = pnOffset;
    }

    public int getPrimaryScramblingCode() {
        return primaryScramblingCode;
    }

    public void setPrimaryScramblingCode(int primaryScramblingCode) {
        this.primaryScramblingCode = primaryScramblingCode;
    }

    public char getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(char reasonCode) {
        this.reasonCode = reasonCode;
    }

    public SignalCounterWithMedian getRssi() {
        return rssi;
    }

    public void setRssi(SignalCounterWithMedian rssi) {
        this.rssi = rssi;
    }

    public int getScramblingChangeCount() {
        return scramblingChangeCount;
    }

    public void setScramblingChangeCount(int scramblingChangeCount) {
        this.scramblingChangeCount = scramblingChangeCount;
    }

    public void addScramblingChangeCount() {
        this.scramblingChangeCount++;
    }

    public int getScramblingCodeCount() {
        return scramblingCodeCount;
    }

    public void setScramblingCodeCount(int scramblingCodeCount) {
        this.scramblingCodeCount = scramblingCodeCount;
    }

    public void addScramblingCodeCount() {
        this.scramblingCodeCount++;
    }

    /**
     * Returns the record's own array, so writes by the caller change what writeDotRecord sends.
     */
    public int[] getScramblingCodes() {
        return scramblingCodes;
    }

    /**
     * Stores the reference as given. resetValues later zeroes indexes 0 to NUMBER_SCRAMBLING_CODES
     * - 1, so a shorter array makes it throw ArrayIndexOutOfBoundsException.
     */
    public void setScramblingCodes(int[] scramblingCodes) {
        this.scramblingCodes = scramblingCodes;
    }

    public int getSecsInCell() {
        return secsInCell;
    }

    public void setSecsInCell(int secsInCell) {
        this.secsInCell = secsInCell;
    }

    /**
     * Adds the given seconds to the running total, for example 30 then 45 gives 75.
     */
    public void addSecsInCell(int secsInCell) {
        this.secsInCell += secsInCell;
    }

    public char[] getSectorId() {
        return sectorId;
    }

    /**
     * Stores the reference as given; resetValues zeroes 16 slots by index, so the array needs at
     * least that length.
     */
    public void setSectorId(char[] sectorId) {
        this.sectorId = sectorId;
    }

    public int getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(int subnetMask) {
        this.subnetMask = subnetMask;
    }
    
    /**
     * Arguments match the native declaration by position only. cellEntryTime is milliseconds
     * truncated to whole seconds, for example 1,234,567 ms becomes 1234. connected becomes char 1
     * or 0. Only the rscp values are narrowed to byte: a median of -95 passes unchanged, but 200
     * would arrive as -56.
     */
    @Override
    public void writeDotRecord() {
        writeCellDotRecord(
                /*rt*/(int) (cellEntryTime / 1000),
                observations,
                secsInCell,
                /*rc*/reasonCode,
                operatorId,
                lac,
                cellId,
                accessTechnology,
                newOperatorId,
                newLac,
                newCellId,
                newAccessTechnology,
                primaryScramblingCode,
                scramblingCodeCount,
                scramblingChangeCount,
                scramblingCodes,
                /*co*/connected ? (char)1 : (char)0,
                /*ri*/rssi == null ? CysavanUtils.INVALID_SIGNAL_LEVEL : rssi.getMin(),
                /*ra*/rssi == null ? CysavanUtils.INVALID_SIGNAL_LEVEL : rssi.getMedian(),
                /*rx*/rssi == null ? CysavanUtils.INVALID_SIGNAL_LEVEL : rssi.getMax(),
                /*rs*/rssi == null ? 0 : rssi.getSampleCount(),
                /*ei*/(byte) (rscp == null ? CysavanUtils.INVALID_SIGNAL_LEVEL : rscp.getMin()),
                /*ea*/(byte) (rscp == null ? CysavanUtils.INVALID_SIGNAL_LEVEL : rscp.getMedian()),
                /*ex*/(byte) (rscp == null ? CysavanUtils.INVALID_SIGNAL_LEVEL : rscp.getMax()),
                /*es*/rscp == null ? 0 : rscp.getSampleCount(),
                /*ci*/eci0 == null ? CysavanUtils.INVALID_SIGNAL_LEVEL : eci0.getMin(),
                /*ca*/eci0 == null ? CysavanUtils.INVALID_SIGNAL_LEVEL : eci0.getMedian(),
                /*cx*/eci0 == null ? CysavanUtils.INVALID_SIGNAL_LEVEL : eci0.getMax(),
                /*cs*/eci0 == null ? 0 : eci0.getSampleCount(),
                sectorId,
                subnetMask,
                /*cc*/colourCode,
                /*po*/pnOffset);
    }
    
    /**
     * Copies the four new identifiers into the current ones and leaves the new fields as they are,
     * so both sets are equal afterwards.
     */
    public void copyNewValuesToCurrent() {
        operatorId = newOperatorId;
        lac = newLac;
        cellId = newCellId;
        accessTechnology = newAccessTechnology;
    }

    /**
     * Returns every field to zero, false or null and clears the arrays in place, keeping the same
     * array objects.
     */
    @Override
    public void resetValues() {
        cellEntryTime = 0;
        pnOffset = 0;

        colourCode = 0;

        subnetMask = 0;

        scramblingChangeCount = 0;
        scramblingCodeCount = 0;
        primaryScramblingCode = 0;

        newAccessTechnology = 0;
        newCellId = 0;
        newLac = 0;
        newOperatorId = 0;

        accessTechnology = 0;
        cellId = 0;
        lac = 0;
        operatorId = 0;
        
        secsInCell = 0;
        observations = 0;

        reasonCode = 0;

        // Clears by fixed index rather than by scramblingCodes.length.
        for (int i = 0; i < NUMBER_SCRAMBLING_CODES; i++)
            scramblingCodes[i] = 0;

        // Clears by fixed index rather than by sectorId.length.
        for (int i = 0; i < 16; i++)
            sectorId[i] = 0;
        
        connected = false;
        
        // Dropping the counters makes writeDotRecord report invalid levels and zero samples until
        // new counters are set.
        rssi = null;
        eci0 = null;
        rscp = null;
    }
    
    /**
     * Implemented in native code through JNI; any change to the parameter list must be matched in
     * writeDotRecord's call and in the native implementation.
     */
    private native void writeCellDotRecord(
            int rt,
            int observations,
            int secsInCell,
            char rc,
            int operatorId,
            int lac,
            int cellId,
            int accessTechnology,
            int newOperatorId,
            int newLac,
            int newCellId,
            int newAccessTechnology,
            int primaryScramblingCode,
            int scramblingCodeCount,
            int scramblingChangeCount,
            int[] scramblingCodes,
            char co,
            int ri, int ra, int rx, int rs,
            byte ei, byte ea, byte ex, int es,
            int ci, int ca, int cx, int cs,
            char[] sectorId,
            int subnetMask,
            int cc,
            int po);

}
