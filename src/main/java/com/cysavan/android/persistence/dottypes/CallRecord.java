/*
 * Holds one call's timing, outcome and per-phase radio details, and hands them to a native writer.
 * The record moves between CallState values through setIdle, setRinging and setOffHook. Counters
 * and duration totals grow through the increment and update methods, and three need flags mark
 * pending work, with isCdrComplete true only once all three are cleared. resetValues returns every
 * field to a default and fills the start, during and end location and RAN slots with new objects,
 * so writeDotRecord can read them without null checks unless a setter has put null there.
 * writeDotRecord converts millisecond values to whole seconds and enums to ordinals before the
 * native call.
 */
package com.cysavan.android.persistence.dottypes;

/**
 *
 * Class representing a call record.
 * 
  *
 */
public class CallRecord implements Record
{
	/** The call state */
	private CallState state;

    /** the time of the start of the call as a number of milliseconds since midnight Jan 1, 1970 */
    private long startTime;
    
    /** the time of the end of the call as a number of milliseconds since midnight Jan 1, 1970 */
    private long endTime;
    
    /** the time between originate and connection in milliseconds */
    private long answerDelay;
    
    /** the duration that the call lasted in milliseconds */
    private long duration;
    
    /** the number of times that the cell changed during the call */
    private int cellChanges;
    
    /** the number of times that the technology changed during the call */
    private int accessTechChanges;
    
    /** the duration of time spent on the 2G radio access technology during the call in milliseconds */
    private long duration2G;
    
    /** the duration of time spent on the 3G radio access technology during the call in milliseconds */
    private long duration3G;
    
    /** the duration of time spent on the 4G radio access technology during the call in milliseconds */
    private long duration4G;
    
    /** The Duration of time spent with low signal strength of the call in milliseconds. */
    private long durationLowSignal;
    
    /** the direction of the call */
    private CallDirection direction;
    
    /** the type of the call */
    private CallType type;
    
    /** the reason for the termination of the call */
    private CallReason reason;
    
    /** the Access Technology when the call was originated */
    private byte startAccessTech;
    
    /** the Location when the call was originated */
    private NetworkLocation startLocation;
    
    /** the RAN Data when the call was originated */
    private RANData startRan;
    
    /** the Access Technology during the call */
    private byte duringAccessTech;
    
    /** the Location during the call */
    private NetworkLocation duringLocation;
    
    /** the RAN Data during the call */
    private RANData duringRan;
    
    /** the Access Technology at the end of the call */
    private byte endAccessTech;
    
    /** the Location at the end of the call */
    private NetworkLocation endLocation;
    
    /** the RAN Data at the end of the call */
    private RANData endRan;
    
    /**
     * One of three pending-work flags; isCdrComplete returns true only when this, needGeoLocation
     * and needDropDetection are all false, and resetValues clears all three.
     */
    private boolean needDuration;
    
    private boolean needGeoLocation;
    
    private boolean needDropDetection;
    
	/**
	 * Both constructors start from resetValues, so a new record is idle, has zeroed times and
	 * counters, UNKNOWN direction, type and reason, and non-null location and RAN objects.
	 */
	public CallRecord()
    {
        this.resetValues();
    }

	/**
	 * Only start time, direction, type and state come from the caller; end time, durations,
	 * counters and reason stay at their reset values until set.
	 */
	public CallRecord(long startTime, CallDirection direction, CallType callType, CallState callState)
	{
        this.resetValues();
        this.startTime = startTime;
        this.direction = direction;
        this.type = callType;
        this.state = callState;
    }
	/**
	 * The three state queries and the three state setters below all read or write the single state
	 * field, so exactly one query is true whenever state holds a CallState value.
	 */
	public boolean isIdle()
    {
        return this.state == CallState.IDLE;
    }

    public boolean isRinging()
    {
        return this.state == CallState.RINGING;
    }

    public boolean isOffHook()
    {
        return this.state == CallState.OFF_HOOK;
    }

    public void setIdle()
    {
        this.state = CallState.IDLE;
    }

    public void setRinging()
    {
        this.state = CallState.RINGING;
    }

    public void setOffHook()
    {
        this.state = CallState.OFF_HOOK;
    }
    
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long time) {
		this.startTime = time;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getAnswerDelay() {
		return answerDelay;
	}

	public void setAnswerDelay(long answerDelay) {
		this.answerDelay = answerDelay;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public int getAccessTechChanges() {
		return accessTechChanges;
	}

	public void setAccessTechChanges(int techChanges) {
		this.accessTechChanges = techChanges;
	}
	
	/**
	 * Adds one per change; the running count is passed unchanged as an int to the native writer.
	 */
	public void incrementAccessTechChanges() {
		this.accessTechChanges++;
	}

	public int getCellChanges() {
		return cellChanges;
	}
	
	public void setCellChanges(int cellChanges) {
		this.cellChanges = cellChanges;
	}
	
	public void incrementCellChanges() {
		this.cellChanges++;
	}


	public long get2GDuration() {
		return duration2G;
	}

	public void set2GDuration(long duration2G) {
		this.duration2G = duration2G;
	}

	/**
	 * Accumulates only positive amounts, so zero or negative times are ignored; adding 1500 and
	 * then -200 raises the total by 1500 in all.
	 */
	public void update2GDuration(long time) {
		if (time > 0)
		{
			this.duration2G += time;
		}
	}

	public long get3GDuration() {
		return duration3G;
	}

	public void set3GDuration(long duration3G) {
		this.duration3G = duration3G;
	}

	/**
	 * Same positive-only accumulation as update2GDuration, applied to the 3G total.
	 */
	public void update3GDuration(long time) {
		if (time > 0)
		{
			this.duration3G += time;
		}
	}
    
	public long get4GDuration() {
		return duration4G;
	}

	public void set4GDuration(long duration4G) {
		this.duration4G = duration4G;
	}

	/**
	 * Same positive-only accumulation, applied to the 4G total.
	 */
	public void update4GDuration(long time) {
		if (time > 0)
		{
			this.duration4G += time;
		}
	}

	public long getLowSignalDuration() {
		return durationLowSignal;
	}

	public void setLowSignalDuration(long durationLowSignal) {
		this.durationLowSignal = durationLowSignal;
	}

	/**
	 * Same positive-only accumulation, applied to the low-signal total.
	 */
	public void updateLowSignalDuration(long time) {
		if (time > 0)
		{
			this.durationLowSignal += time;
		}
	}

	public CallDirection getDirection() {
		return direction;
	}
	
	public void setDirection(CallDirection direction) {
		this.direction = direction;
	}
	
	public CallType getType() {
		return type;
	}
	
	public void setType(CallType type) {
		this.type = type;
	}

	public CallReason getReason() {
		return reason;
	}
	
	public void setReason(CallReason reason) {
		this.reason = reason;
	}

	/**
	 * Only OUT_OF_SERVICE, OUT_OF_COVERAGE and LOW_RSSI count as abnormal; ANSWERED, MISSED,
	 * POWER_OFF, BUSY, UNKNOWN and a null reason all give false.
	 */
	public boolean abnormalRelease() {
		boolean wasAbnormal = false;
		
		if ((reason == CallReason.OUT_OF_SERVICE) || (reason == CallReason.OUT_OF_COVERAGE) || (reason == CallReason.LOW_RSSI))
		{
			wasAbnormal = true;
		}
		
		return wasAbnormal;
	}

	public byte getStartAccessTech() {
		return startAccessTech;
	}

	public void setStartAccessTech(byte startAccessTech) {
		this.startAccessTech = startAccessTech;
	}

	public NetworkLocation getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(NetworkLocation startLocation) {
		this.startLocation = startLocation;
	}

	public RANData getStartRan() {
		return startRan;
	}

	public void setStartRan(RANData startRan) {
		this.startRan = startRan;
	}
	
	

	public byte getDuringAccessTech() {
		return duringAccessTech;
	}

	public void setDuringAccessTech(byte duringAccessTech) {
		this.duringAccessTech = duringAccessTech;
	}

	public NetworkLocation getDuringLocation() {
		return duringLocation;
	}

	public void setDuringLocation(NetworkLocation duringLocation) {
		this.duringLocation = duringLocation;
	}

	public RANData getDuringRan() {
		return duringRan;
	}

	public void setDuringRan(RANData duringRan) {
		this.duringRan = duringRan;
	}

	public byte getEndAccessTech() {
		return endAccessTech;
	}

	public void setEndAccessTech(byte endAccessTech) {
		this.endAccessTech = endAccessTech;
	}

	public NetworkLocation getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(NetworkLocation endLocation) {
		this.endLocation = endLocation;
	}

	public RANData getEndRan() {
		return endRan;
	}

	public void setEndRan(RANData endRan) {
		this.endRan = endRan;
	}

	/**
	 * Each need flag has three setters: one taking an explicit value, a no-argument form that sets
	 * true, and a clear form that sets false.
	 */
	public void setNeedDuration(boolean flag) {
		this.needDuration = flag;
	}

	public void setNeedDuration() {
		this.needDuration = true;
	}

	public void clearNeedDuration() {
		this.needDuration = false;
	}

	public boolean needDuration() {
		return this.needDuration;
	}
	
	public void setNeedGeoLocation(boolean flag) {
		this.needGeoLocation = flag;
	}

	public void setNeedGeoLocation() {
		this.needGeoLocation = true;
	}

	public void clearNeedGeoLocation() {
		this.needGeoLocation = false;
	}

	public boolean needGeoLocation() {
		return this.needGeoLocation;
	}

	public void setNeedDropDetection(boolean flag) {
		this.needDropDetection = flag;
	}

	public void setNeedDropDetection() {
		this.needDropDetection = true;
	}

	public void clearNeedDropDetection() {
		this.needDropDetection = false;
	}

	public boolean needDropDetection() {
		return this.needDropDetection;
	}

	/**
	 * True only when all three flags are false; a record with only needGeoLocation still set
	 * reports incomplete, as does one with all three set.
	 */
	public boolean isCdrComplete() {
		if ( (!this.needDuration)
				&& (!this.needGeoLocation)
				&& (!this.needDropDetection)) {
			return true;
		}
		
		return false;
	}

	@Override
    public void writeDotRecord()
    {
        // Integer division truncates toward zero, so 2999 ms becomes 2 seconds and 999 ms becomes
        // 0. Dividing epoch milliseconds by 1000 before the int cast keeps the value within int
        // range while the seconds count stays below 2147483647.
        int startTimeSecs = (int)(startTime / 1000);
        int endTimeSecs = (int)(endTime / 1000);
        int answerDelaySecs = (int)(answerDelay / 1000);
        int realDurationSecs = (int)(duration / 1000);
        int duration2GSecs = (int)(duration2G / 1000);
        int duration3GSecs = (int)(duration3G / 1000);
        int durationLowSignalSecs = (int)(durationLowSignal / 1000);

        // Enums are sent as ordinals, so reordering or inserting constants in CallDirection,
        // CallType or CallReason changes the numbers the native side receives. Roaming is sent as
        // 1 or 0. Every location and RAN object is dereferenced here, so a null left by a setter
        // throws NullPointerException before the native call.
        writeCallDotRecord(	startTimeSecs,
        					endTimeSecs,
                            answerDelaySecs,
                            realDurationSecs,
                            accessTechChanges,
                            cellChanges,
                            duration2GSecs,
                            duration3GSecs,
                            durationLowSignalSecs,
                            direction.ordinal(),
                            this.type.ordinal(),
                            this.reason.ordinal(),
                            startAccessTech,
                            startLocation.getId(),
                            (startLocation.isRoaming())?(1):(0),
                            startLocation.getMcc(),
                            startLocation.getMnc(),
                            startLocation.getOne(),
                            startLocation.getTwo(),
                            startLocation.getThree(),
                            startRan.getRssi(),
                            startRan.getEci0(),
                            duringAccessTech,
                            duringLocation.getId(),
                            (duringLocation.isRoaming())?(1):(0),
                            duringLocation.getMcc(),
                            duringLocation.getMnc(),
                            duringLocation.getOne(),
                            duringLocation.getTwo(),
                            duringLocation.getThree(),
                            duringRan.getRssi(),
                            duringRan.getEci0(),
                            endAccessTech,
                            endLocation.getId(),
                            (endLocation.isRoaming())?(1):(0),
                            endLocation.getMcc(),
                            endLocation.getMnc(),
                            endLocation.getOne(),
                            endLocation.getTwo(),
                            endLocation.getThree(),
                            endRan.getRssi(),
                            endRan.getEci0());
    }

    /**
     * Resets the record
     */
    public void resetValues()
    {
        // Every field is assigned here, so the order does not matter. The location and RAN slots
        // get new objects rather than being cleared in place, so an object handed out earlier by a
        // getter keeps its old contents.
        state = CallState.IDLE;
        durationLowSignal = 0;
        duration4G = 0;
        duration3G = 0;
        duration2G = 0;
        duration = 0;
        answerDelay = 0;
        endTime = 0;
        startTime = 0;
        cellChanges = 0;
        accessTechChanges = 0;
        direction = CallDirection.UNKNOWN;
        type = CallType.UNKNOWN;
        reason = CallReason.UNKNOWN;
        startAccessTech = 0;
        startLocation = new NetworkLocation();
        startRan = new RANData();
        duringAccessTech = 0;
        duringLocation = new NetworkLocation();
        duringRan = new RANData();
        endAccessTech = 0;
        endLocation = new NetworkLocation();
        endRan = new RANData();
        needDuration = false;
        needGeoLocation = false;
        needDropDetection = false;
    }

    /**
     * CallState is kept only in memory; writeDotRecord does not send it.
     */
    public static enum CallState
    {
    	IDLE, RINGING, OFF_HOOK
    }
    
	/**
	 * Declaration order fixes the ordinals written by writeDotRecord, so UNKNOWN is sent as 0 for
	 * direction, as it is for type and reason.
	 */
	public static enum CallDirection 
	{
    	UNKNOWN, OUTGOING, INCOMING
    }
	
    public static enum CallType 
	{
    	UNKNOWN, NORMAL, EMERGENCY
    }

	/**
	 * As an ordinal, UNKNOWN is 0 and BUSY is 7; adding new values at the end keeps the existing
	 * numbers stable for the native writer.
	 */
	public static enum CallReason 
	{
    	UNKNOWN, ANSWERED, MISSED, OUT_OF_SERVICE, OUT_OF_COVERAGE, LOW_RSSI, POWER_OFF, BUSY
    }

	/**
     * Pass the dat record to native code for writing
     */
    private native void writeCallDotRecord( int startTime,
    										int endTime,
    										int answerDelay,
    										int duration,
    										int accessTechChanges,
    										int cellChanges,
    										int duration2G,
    										int duration3G,
    										int durationLowSignal,
    										int direction,
    										int type,
    										int reason,
    										int startAccessTech,
    										int startGmmActivityId,
    										int startGmmRoaming,
    										String startMCC,
    										String startMNC,
    										int startGmmOne,
    										int startGmmTwo,
    										int startGmmThree,
    										int startRssi,
    										int startEci0,
    										int duringAccessTech,
    										int duringGmmActivityId,
    										int duringGmmRoaming,
    										String duringMCC,
    										String duringMNC,
    										int duringGmmOne,
    										int duringGmmTwo,
    										int duringGmmThree,
    										int duringRssi,
    										int duringEci0,
    										int endAccessTech,
    										int endGmmActivityId,
    										int endGmmRoaming,
    										String endMCC,
    										String endMNC,
    										int endGmmOne,
    										int endGmmTwo,
    										int endGmmThree,
    										int endRssi,
    										int endEci0);

}
