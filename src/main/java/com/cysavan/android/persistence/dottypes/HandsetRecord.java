/*
 * Holds identity details of the device, subscriber and client as strings, plus an observation
 * time, and passes them to a native writer in one call. Every string setter turns null into an
 * empty string, and the constructor and resetValues set all strings to empty, so writeDotRecord
 * never passes null strings. setSimOperatorId also overwrites min with the same value, so setMin
 * must come after it for the two to differ. resetValues lets the same instance be refilled for the
 * next record.
 */
package com.cysavan.android.persistence.dottypes;

public class HandsetRecord implements Record {
    /**
     * Milliseconds; writeDotRecord truncates it to whole seconds.
     */
    private long observationTime;
    
    private String imei;
    private String imsi;
    private String simOperatorId;
    private String min;
    private String esn;
    private String meid;
    
    private String nai;

	private String make;
	private String model;
	private String firmwareVersion;
	private String hardwareId;
	private String clientVersion;
	
	private String groupId;
	
	private String wimaxMac;
    private String installationId;
	
    /**
     * Runs resetValues so that every string starts empty instead of null. resetValues is final, so
     * this call cannot run an override.
     */
    public HandsetRecord() {
        resetValues();
    }
    
    public String getClientVersion() {
        return clientVersion;
    }
    
    public void setClientVersion(String clientVersion) {
        if (clientVersion == null) {
            this.clientVersion = "";
        } else {
            this.clientVersion = clientVersion;
        }
    }

    public String getEsn() {
        return esn;
    }

    public void setEsn(String esn) {
        if (esn == null) {
            this.esn = "";
        } else {
            this.esn = esn;
        }
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        if (firmwareVersion == null) {
            this.firmwareVersion = "";
        } else {
            this.firmwareVersion = firmwareVersion;
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        if (groupId == null) {
            this.groupId = "";
        } else {
            this.groupId = groupId;
        }
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        if (hardwareId == null) {
            this.hardwareId = "";
        } else {
            this.hardwareId = hardwareId;
        }
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        if (imei == null) {
            this.imei = "";
        } else {
            this.imei = imei;
        }
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        if (imsi == null) {
            this.imsi = "";
        } else {
            this.imsi = imsi;
        }
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId(String installationId) {
        if (installationId == null) {
            this.installationId = "";
        } else {
            this.installationId = installationId;
        }
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        if (make == null) {
            this.make = "";
        } else {
            this.make = make;
        }
    }

    public String getMeid() {
        return meid;
    }

    public void setMeid(String meid) {
        if (meid == null) {
            this.meid = "";
        } else {
            this.meid = meid;
        }
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        if (min == null) {
            this.min = "";
        } else {
            this.min = min;
        }
    }

    public String getSimOperatorId() {
        return simOperatorId;
    }

    /**
     * Besides storing the value, this copies it into min through setMin. Calling setMin first and
     * then this method loses the earlier min.
     */
    public void setSimOperatorId(String simOperatorId) {
        if (simOperatorId == null) {
            this.simOperatorId = "";
        } else {
            this.simOperatorId = simOperatorId;
        }
        // Passes the stored field rather than the argument, so a null argument puts an empty
        // string into min too.
        setMin(this.simOperatorId);
    }
    
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        if (model == null) {
            this.model = "";
        } else {
            this.model = model;
        }
    }

    public String getNai() {
        return nai;
    }

    public void setNai(String nai) {
        if (nai == null) {
            this.nai = "";
        } else {
            this.nai = nai;
        }
    }

    public long getObservationTime() {
        return observationTime;
    }

    public void setObservationTime(long observationTime) {
        this.observationTime = observationTime;
    }
    
    public String getWimaxMac() {
        return wimaxMac;
    }

    public void setWimaxMac(String wimaxMac) {
        if (wimaxMac == null) {
            this.wimaxMac = "";
        } else {
            this.wimaxMac = wimaxMac;
        }
    }

    /**
     * Arguments match the native declaration by position, and that order differs from the field
     * declarations: make comes first and installationId last. observationTime is truncated to
     * seconds, for example 9,999 ms becomes 9. simOperatorId itself is not sent; only min, which
     * mirrors it, is.
     */
    @Override
    public void writeDotRecord() {
        writeHandsetDotRecord(
                /*rt*/(int) (observationTime / 1000),
                make,
                model,
                firmwareVersion,
                imei,
                imsi,
                clientVersion,
                hardwareId,
                esn,
                meid,
                min,
                nai,
                groupId,
                wimaxMac,
                installationId);
    }

    /**
     * Empties every string and zeroes the time; it does not go through the setters, so no min
     * mirroring takes place.
     */
    @Override
    public final void resetValues() {
        observationTime = 0;
        installationId = "";
        wimaxMac = "";
        groupId = "";
        nai = "";
        min = "";
        meid = "";
        esn = "";
        hardwareId = "";
        clientVersion = "";
        imsi = "";
        imei = "";
        simOperatorId = "";
        firmwareVersion = "";
        model = "";
        make = "";
    }

    /**
     * Implemented in native code through JNI. Fifteen positional arguments must stay aligned with
     * the call in writeDotRecord.
     */
    private native void writeHandsetDotRecord(
            int observationTime,
            String make,
            String model,
            String firmwareVersion,
            String imei,
            String imsi,
            String clientVersion,
            String hardwareId,
            String esn,
            String meid,
            String min,
            String nai,
            String groupId,
            String wimaxMac,
            String installationId);
}
