package com.cysavan.android.observers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.insight.Debug;
import com.cysavan.android.insight.SessionInsightService;
import com.cysavan.android.persistence.dottypes.PlatformRecord;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Observer that records data regarding the device platform
 * 
 *
 */
public final class PlatformObserver extends AbstractObserver
{
    /** The log identifier. */
    private static final String LOG_TAG = "CYSAVAN-PlatformObserver";

    /** The OS Name string */
    public static final String OS_NAME = "Android";

    String osBuild;
    Pattern p;
    String osName;
    String osVersion;
    String hardwareId;

    private boolean running = false;

    /**
     * Unlike HandsetObserver's static record, this record belongs to the instance. A new
     * PlatformObserver therefore writes on its first run.
     */
    private PlatformRecord platformRecord;
    
    private WifiManager wiMan;
    
    private static final String PLATFORM_PREFERENCE_FILE = "PlatformPref";
    private static final String PLATFORM_PREFERENCE__KEY = "PlatformPrefKey";
   

    /**
     * The basic constructor of the observer
     */
    public PlatformObserver(Context context)
    {
        super(context);
        
        this.wiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);


        // Compiled once and reused by getTotalRam. It matches the first run of decimal digits in a
        // line.
        p = Pattern.compile("\\d+");
    }

	/**
     * The running state of the observer
     */
    public boolean isRunning()
    {
        return running;
    }

    /**
     * 
     * Retrieves the platform information as well as identifies if any of it has changed.
     */
    @Override
    public void startObserver()
    {
        // When posting is disabled the method returns before touching the record, and running
        // stays false.
        if (!SessionInsightService.getInstance().isEnabled())
        {
            Debug.v(LOG_TAG, "Platform observer not running as posting is currently disabled.");
            return;
        }

        running = true;

        boolean shouldWriteRecord = false;

        // Do we need to create a new dat object?
        if (platformRecord == null)
        {
        	Debug.d(LOG_TAG, "no previous platform record exists in memory, create one and set to publish");
            platformRecord = new PlatformRecord();
            shouldWriteRecord = true;
        }

        Debug.v(LOG_TAG, "Platform observer running.");

        Context context = this.getContext();
        WifiInfo wi = wiMan.getConnectionInfo();

        // Set observation time
        platformRecord.setObservationTime(System.currentTimeMillis());

        if (wi != null)
        {
            // Set the hardware id to the MAC address of the WiFi radio
            platformRecord.setHardwareId(wi.getMacAddress());
        }

        // Set the OS Name
        platformRecord.setOsName(OS_NAME);

        // Set the OS Release (Version) string
        platformRecord.setOsVersion(Build.VERSION.RELEASE);

        // Set the OS Build String
        platformRecord.setOsBuild(Build.VERSION.INCREMENTAL);

        // Set the OEM of the handset
        platformRecord.setSystemMake(Build.MANUFACTURER);

        // Set the handset model
        platformRecord.setSystemModel(Build.MODEL);

        // Set the CPU Architecture String
        platformRecord.setCpuName(Build.CPU_ABI);

        // Set the system RAM
        platformRecord.setSystemMemory(getTotalRam());
        platformRecord.setInstallationId(CysavanUtils.getAndroidId(this.getContext()));

        String serverAddress = CysavanUtils.getServerAddressSP(context, PLATFORM_PREFERENCE_FILE, PLATFORM_PREFERENCE__KEY);
        String LQTserverAddress = SessionInsightService.getInstance().getLQTServerAddress();
        Debug.d(LOG_TAG, " LQT Server Address:" + LQTserverAddress);

        // If the server address has changed then we want to set the should write flag
        if(serverAddress == null  ||  !serverAddress.equals(LQTserverAddress))
        {
            Debug.d(LOG_TAG, "save to Server Address:" + LQTserverAddress);
            CysavanUtils.saveServerAddressSP(context, LQTserverAddress, PLATFORM_PREFERENCE_FILE, PLATFORM_PREFERENCE__KEY);

            shouldWriteRecord = true;
        }

        if (shouldWriteRecord)
        {
            Debug.v(LOG_TAG, "startObserver(): Platform Observer sending record for write.");
            platformRecord.writeDotRecord();
        }

        running = false;

        Debug.v(LOG_TAG, "Platform Observer has completed.");
    }

	@Override
	public void stopObserver()
	{
	}

    
    /**
     * Method that extract the total ram from /proc/meminfo and converts it to megabytes,
     * rounded up to a multiple of 512 megabytes, and returns the result as an integer
     */
    private int getTotalRam()
    {
        // Returns 0 when the file cannot be read, has no MemTotal line, or that line has no
        // digits.
        int totalRam = 0;
        String readLine;

        try
        {
            BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
            
            // Reads until a line contains "MemTotal:" or the file ends. A null readLine afterwards
            // means the entry was not found.
            do
            {
                readLine = br.readLine();
            }
            while (readLine != null && readLine.indexOf("MemTotal:") < 0);

            br.close();
        }
        catch (IOException ex)
        {
        	Debug.e(LOG_TAG, "getTotalRam(): Exception: " + ex.getMessage());
            return totalRam;
        }

        if (readLine == null)
        {
        	Debug.e(LOG_TAG, "getTotalRam(): Could not find MemTotal entry in /proc/meminfo");
        }
        else
        {
        	Debug.v(LOG_TAG, "getTotalRam(): " + readLine);
            Matcher m = p.matcher(readLine);

            if (m.find())
            {
                totalRam = Integer.parseInt(m.group());
                // MemTotal is given in kB. It is converted to whole MB and rounded up to a
                // multiple of 512. For example, 1870408 kB / 1024 = 1826 MB, and (1826 + 511) /
                // 512 * 512 = 2048.
                totalRam = ((totalRam/1024) + 511)/512*512;
            }
        }

        return totalRam;
    }    
}
