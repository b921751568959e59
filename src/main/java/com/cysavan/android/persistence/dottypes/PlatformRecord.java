/*
 * Collects the platform fields of one observation and passes them in a fixed order to the native
 * writePlatformDotRecord. The constructor and resetValues set every string to empty and every
 * number to zero, so writeDotRecord can run at any point after construction. The object can be
 * reused after resetValues.
 */
package com.cysavan.android.persistence.dottypes;

/**
 * Holds the device platform for one observation. As in HandsetRecord, every string field is kept
 * non-null, so the native write never receives null.
 */
public class PlatformRecord implements Record {

	private long observationTime;

	private String osName;
	private String osVersion;
	private String osBuild;
	private String systemMake;
	private String systemModel;
	private String cpuName;
	private int systemMemory;
	private String hardwareId;
	private String installationId;

	public PlatformRecord() {
		// resetValues is final, so this call from the constructor cannot reach a subclass override
		// before that subclass is initialized.
		resetValues();
	}

	/**
	 * Stored in milliseconds; writeDotRecord truncates it to whole seconds.
	 */
	public void setObservationTime(long observationTime) {
		this.observationTime = observationTime;
	}

	public void setOsName(String osName) {
		this.osName = (osName == null) ? "" : osName;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = (osVersion == null) ? "" : osVersion;
	}

	public void setOsBuild(String osBuild) {
		this.osBuild = (osBuild == null) ? "" : osBuild;
	}

	public void setSystemMake(String systemMake) {
		this.systemMake = (systemMake == null) ? "" : systemMake;
	}

	public void setSystemModel(String systemModel) {
		this.systemModel = (systemModel == null) ? "" : systemModel;
	}

	public void setCpuName(String cpuName) {
		this.cpuName = (cpuName == null) ? "" : cpuName;
	}

	/**
	 * In megabytes.
	 */
	public void setSystemMemory(int systemMemory) {
		this.systemMemory = systemMemory;
	}

	public void setHardwareId(String hardwareId) {
		this.hardwareId = (hardwareId == null) ? "" : hardwareId;
	}

	public void setInstallationId(String installationId) {
		this.installationId = (installationId == null) ? "" : installationId;
	}

	/**
	 * The time goes out as whole seconds, truncated toward zero: 12,999 ms becomes 12.
	 */
	@Override
	public void writeDotRecord() {
		// Arguments reach the native method by position only, so this order must follow its
		// declaration.
		writePlatformDotRecord(
				/*rt*/(int) (observationTime / 1000),
				osName,
				osVersion,
				osBuild,
				systemMake,
				systemModel,
				cpuName,
				systemMemory,
				hardwareId,
				installationId);
	}

	@Override
	public final void resetValues() {
		observationTime = 0;
		osName = "";
		osVersion = "";
		osBuild = "";
		systemMake = "";
		systemModel = "";
		cpuName = "";
		systemMemory = 0;
		hardwareId = "";
		installationId = "";
	}

	/**
	 * This method must be bound to a loaded native library before writeDotRecord is called;
	 * otherwise the call throws UnsatisfiedLinkError.
	 */
	private native void writePlatformDotRecord(
			int observationTime,
			String osName,
			String osVersion,
			String osBuild,
			String systemMake,
			String systemModel,
			String cpuName,
			int systemMemory,
			String hardwareId,
			String installationId);

}
