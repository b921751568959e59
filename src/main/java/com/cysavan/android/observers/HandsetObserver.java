/*
 * Gathers device, SIM, version and network identifiers into one HandsetRecord held in a static
 * field, so every HandsetObserver instance and every run updates the same record. startObserver
 * returns at once when SessionInsightService reports posting disabled. Otherwise it overwrites the
 * record's fields on each run. It calls writeDotRecord only when the record was just created or
 * when the server address from SessionInsightService differs from the one last saved under this
 * observer's preference file and key. The running flag is true only while startObserver executes,
 * and stopObserver does nothing.
 */
package com.cysavan.android.observers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cysavan.android.helpers.CysavanUtils;
import com.cysavan.android.insight.Config;
import com.cysavan.android.insight.Debug;
import com.cysavan.android.insight.SessionInsightService;
import com.cysavan.android.persistence.dottypes.HandsetRecord;

/**
 *
 * Observer to record handset related information
 *
 *
 */
public class HandsetObserver extends AbstractObserver
{

    /** The log identifier. */
    private static final String LOG_TAG = "CYSAVAN-HandsetObserver";
    /**
     * Section and key names looked up in Config: a non-empty ClientSDKVersion in General overrides
     * the package version, and GroupID is read from the PopupQuestion section.
     */
    private static final String CONFIG_SECTION_GENERAL = "General";
    private static final String CONFIG_GENERAL_CLIENT = "ClientSDKVersion";
	private static final String CONFIG_KEY_GROUP_ID = "GroupID";
    private static final String CONFIG_SECTION_POPUP_QUESTION = "PopupQuestion";

    /**
     * Preference file and key under which the last server address is saved, so a change of address
     * between runs can be detected.
     */
    private static final String HANDSET_PREFERENCE_FILE = "HandsetPref";
    private static final String HANDSET_PREFERENCE__KEY = "HandsetPrefKey";


    /** The handset record kept in memory between observer runs. */
    private static HandsetRecord handsetRecord;


	private final Config config;

    private WifiManager wiMan;
    private TelephonyManager teleMan;


    private boolean running = false;


	/**
     * Basic constructor for the observer.
     */
    public HandsetObserver(Context context)
    {
    	super(context);
    	
        // Both services are fetched once here and reused by every later run of startObserver.
        this.wiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.teleMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		this.config = Config.getInstance(context);
    }

	/**
     * Returns whether the observer is currently running.
     */
    public boolean isRunning()
    {
        return running;
    }

    /**
     * The method called to start the observer
     */
    public void startObserver()
    {
        if (!SessionInsightService.getInstance().isEnabled())
        {
            Debug.v(LOG_TAG, "Handset Observer not running as posting is currently disabled.");
            return;
        }

        running = true;

        Debug.v(LOG_TAG, "Handset Observer running.");

        // Starts false so that a record already written, with an unchanged server address, is
        // refreshed in memory only and not written again.
        boolean shouldWriteHandsetRecord = false;
        if (handsetRecord == null)
        {
        
        	Debug.d(LOG_TAG, "no previous handset record exists in memory, create one and set to publish");
            handsetRecord = new HandsetRecord();
            shouldWriteHandsetRecord = true;
        }

        Context context = this.getContext();

        // The fallback uses the package's own version, giving for example "2.1 (#45)" for
        // versionName 2.1 and versionCode 45; if the package lookup throws, the value stays empty.
        String clientVersion = "";
        String sdkVersion = this.config.getValue(CONFIG_SECTION_GENERAL, CONFIG_GENERAL_CLIENT);
        if (!TextUtils.isEmpty(sdkVersion))
        {
        	clientVersion = sdkVersion;
        }
        else
        {
	        try
			{
			    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			    clientVersion = pi.versionName + " (#" + pi.versionCode + ")";
			}
			catch (final PackageManager.NameNotFoundException e)
			{
				Debug.e(LOG_TAG, "startObserver(): exception on construction of version: " + e);
			}
        }

        WifiInfo wi = wiMan.getConnectionInfo();

        String id = CysavanUtils.getInstallationId(this.getContext());
		String simId = CysavanUtils.getIMSI(this.getContext());
        // A null or empty IMSI is replaced by the installation id, which is also what the imei
        // field receives below.
        if (simId == null || simId.length() == 0)
        {
        	simId = id;
        }
		String groupId = this.config.getValue(CONFIG_SECTION_POPUP_QUESTION, CONFIG_KEY_GROUP_ID);
		// A missing group id is stored as an empty string rather than null.
		if(groupId == null) {
			groupId = "";
		}

        // always set observation time
        handsetRecord.setObservationTime(System.currentTimeMillis());
        handsetRecord.setMake(Build.MANUFACTURER);
        handsetRecord.setModel(Build.MODEL);
        // Radio firmware comes from getRadioVersion from Ice Cream Sandwich on and from
        // Build.RADIO from Froyo on; below Froyo the firmware field keeps whatever the shared
        // record already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
        	handsetRecord.setFirmwareVersion(replaceCommasinFirmwareVersion(Build.getRadioVersion()));
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
        	handsetRecord.setFirmwareVersion(replaceCommasinFirmwareVersion(Build.RADIO));
        }
        handsetRecord.setImei(id);
        handsetRecord.setImsi(simId);
        handsetRecord.setSimOperatorId(CysavanUtils.getMCCMNC(context));
        handsetRecord.setClientVersion(clientVersion);
        handsetRecord.setGroupId(groupId);
        handsetRecord.setInstallationId(CysavanUtils.getAndroidId(this.getContext()));

        // The MAC address is set only when connection info is returned; otherwise the earlier
        // hardware id stays on the record.
        if (wi != null)
            handsetRecord.setHardwareId(wi.getMacAddress());

        // On CDMA phones the installation id also fills the esn and meid fields.
        if (teleMan.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
        {
            handsetRecord.setEsn(id);
            handsetRecord.setMeid(id);
        }

        String serverAddress = CysavanUtils.getServerAddressSP(context, HANDSET_PREFERENCE_FILE, HANDSET_PREFERENCE__KEY);
        String LQTserverAddress = SessionInsightService.getInstance().getLQTServerAddress();
        Debug.d(LOG_TAG, " LQT Server Address:" + LQTserverAddress);

        // A null saved address always counts as a change, so the first run saves the current
        // address and forces a write; later runs write again only after the address differs from
        // the saved one.
        if(serverAddress == null  ||  !serverAddress.equals(LQTserverAddress))
        {
            Debug.d(LOG_TAG, "save to Server Address:" + LQTserverAddress);
            CysavanUtils.saveServerAddressSP(context, LQTserverAddress, HANDSET_PREFERENCE_FILE, HANDSET_PREFERENCE__KEY);
            shouldWriteHandsetRecord = true;
        }

        if (shouldWriteHandsetRecord)
        {
            Debug.v(LOG_TAG, "Handset Observer: sending record for write.");
            handsetRecord.writeDotRecord();
        }

        running = false;

        Debug.v(LOG_TAG, "Handset observer completed.");
    }

	@Override
	public void stopObserver()
	{
	}
	

    /**
     * Replaces all commas in the passed string with spaces after trimming it.
     * The modified string is returned; a null string is returned unchanged.
     */
    private String replaceCommasinFirmwareVersion(String FirmwareVersion){
    	// Trims first, then swaps each comma for a space, so " 1.0,2 " becomes "1.0 2"; a null
    	// input throws inside the try, is logged, and comes back as null.
    	try {   	
    		FirmwareVersion = FirmwareVersion.trim().replace(",", " ");	
    	} 
    	catch (NullPointerException e) {
    		Debug.e(LOG_TAG, "replaceCommasinFirmwareVersion() exception:" + e);
    	}
    	
    	return FirmwareVersion;
    }
}
