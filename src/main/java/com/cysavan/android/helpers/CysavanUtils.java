package com.cysavan.android.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.cysavan.android.R;
import com.cysavan.android.insight.Debug;
import com.cysavan.internals.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CysavanUtils {
    
    private CysavanUtils() {} //private constructor to prevent instantiation
    
    public final static byte ACCESS_TECH_NONE = 0; 
    public final static byte ACCESS_TECH_WIFI = 1;
    public final static byte ACCESS_TECH_UTRAN = 2;
    public final static byte ACCESS_TECH_GPRS = 3;
    public final static byte ACCESS_TECH_HSDPA = 4;
    public final static byte ACCESS_TECH_HSUPA = 5;
    public final static byte ACCESS_TECH_LTE = 6;
    public final static byte ACCESS_TECH_EVDO_0 = 7;
    public final static byte ACCESS_TECH_EVDO_A = 8;
    public final static byte ACCESS_TECH_EVDO_B = 9;
    public final static byte ACCESS_TECH_MOBILE_BROADBAND = 10;
    public final static byte ACCESS_TECH_CDMA = 11;
    public final static byte ACCESS_TECH_EDGE = 12;
    public final static byte ACCESS_TECH_HSPA = 13;
    public final static byte ACCESS_TECH_WIMAX = 14;
    public final static byte ACCESS_TECH_GSM = 15;
    public final static byte ACCESS_TECH_CELLULAR = 16;
    public final static byte ACCESS_TECH_HSPA_PLUS = 17;
    public final static byte ACCESS_TECH_DCHSPA_PLUS = 18;
    public final static byte ACCESS_TECH_ETHERNET = 19;
    public final static byte ACCESS_TECH_EVDO = 20;
    public final static byte ACCESS_TECH_HDR = 21;
    public final static byte ACCESS_TECH_HYBRID = 22;
    public final static byte ACCESS_TECH_IS95A = 23;
    public final static byte ACCESS_TECH_IS95B = 24;
    public final static byte ACCESS_TECH_1XRTT = 25;
    public final static byte ACCESS_TECH_HYBRID_CDMA_1XRTT = 26;
    public final static byte ACCESS_TECH_HYBRID_EVDO_0 = 27;
    public final static byte ACCESS_TECH_HYBRID_EVDO_A = 28;
    public final static byte ACCESS_TECH_HYBRID_EVDO_B = 29;
    public final static byte ACCESS_TECH_TD_SCDMA = 30;
    public final static byte ACCESS_TECH_TD_SCDMA_HSDPA = 31;
    public final static byte ACCESS_TECH_TD_SCDMA_HSUPA = 32;
    public final static byte ACCESS_TECH_TD_SCDMA_HSPA = 33;
    public final static byte ACCESS_TECH_TD_SCDMA_HSPA_PLUS = 34;
    public final static byte ACCESS_TECH_EHRPD = 35;
    public final static byte ACCESS_TECH_WIFI_OFFLOAD = 36;
    public final static byte ACCESS_TECH_BLUETOOTH = 37;
    
    public final static byte PDP_TYPE_NONE = 0;
    public final static byte PDP_TYPE_IP = 1; 
    public final static byte PDP_TYPE_IPV6 = 2; 
    public final static byte PDP_TYPE_PPP = 4; 
    
    public final static byte SESSION_TERMINATION_NORMAL = 0; 
    public final static byte SESSION_TERMINATION_TIME_BREAK = 1;
    
    public final static char CELL_REASON_CELL_CHANGE = 0x0001;
    public final static char CELL_REASON_PERIODIC = 0x0002;
    public final static char CELL_REASON_ON_DEMAND = 0x0003;
    public final static char CELL_REASON_CONNECTION_START = 0x0004;
    public final static char CELL_REASON_CONNECTION_STOP = 0x0005;
    
    public static final String Gbps = "Gbps";
    public static final String Mbps = "Mbps";
    public static final String Kbps = "Kbps";
    public static final String Bps = "bps";
    public static final String GigaBytes = "GB";
    public static final String MegaBytes = "MB";
    public static final String KiloBytes = "KB";
    public static final String Bytes = "Bytes";

    public static final int INVALID_ASU_LEVEL = 99; // 99 means invalid
    public static final int INVALID_SIGNAL_LEVEL = 99;
    
    public enum NetworkType {
        UNKNOWN,
        MBB,
        WIFI,
        OTHER
    }

    private final static String LOG_TAG = "CYSAVAN-" + CysavanUtils.class.getSimpleName();
    
    /**
     * These are held only in memory, so they are empty after each process start, and the first
     * call per process always re-encrypts and overwrites the stored value.
     */
    private static String previousIMEI;
    private static String previousIMSI;

    private static final String Ciph_PREFERENCE_FILE = "ciphpreferences";
    private static final String Ciph_IMEI_KEY = "IMEI";
    private static final String Ciph_IMSI_KEY = "IMSI";
    private static final String Ciph_ENABLE_KEY = "EncryptEnable";
    
    /**
     * This matches the 16-byte AES block that encryptMsg feeds to a cipher without padding.
     */
    private static final int Ciph_Input_length = 16;
    private static final String EncryptionType1 = "AES";
    private static final String EncryptionType2 = "DES";

    // RSSI values reported outside this range are not trusted
    private static final int MAX_GSM_RSSI = -25;
    private static final int MIN_GSM_RSSI = -140;

    /**
     * Convert signal strength reported by Android into signal strength in dBm
     * @param asu Arbitrary Strength Unit. Signal strength reported by Android. Value between 0 (chip returns minimum value) and 31 (chip returns maximum value).
     * @return The corresponding signal strength in dBm. Return in the range [-113,-51] dBm
     */
    public static int convertAsuToRssi(int asu) {
        // For example, ASU 0 gives -113 dBm, 31 gives -51 dBm, and 15 gives -83 dBm. The ASU 99
        // that Android reports as unknown maps to 99.
        return ( asu >= 0 && asu <= 31)
                ? (2 * asu - 113)
                : INVALID_SIGNAL_LEVEL;
    }

    /**
     * Convert signal strength in dBm to ASU (Arbitrary Strength Unit)
     * @param dbm Signal strength in dBm.
     * @return The corresponding ASU. Between 0 (<= -113 dBm) and 31 (>= -51 dBm)
     */
    public static int convertRssiToAsu(int dbm) {
        // Real dBm values are negative, so 99 and anything at or above -1 are taken as invalid.
        if (dbm == INVALID_SIGNAL_LEVEL || dbm >= -1) return INVALID_ASU_LEVEL;
        
        // Integer division truncates toward zero; e.g. -80 dBm gives 33 / 2 = 16. Results outside
        // 0..31 are clamped.
        int asu = (int) (Math.floor((dbm + 113)/2));
        if (asu < 0) asu = 0;
        else if (asu > 31) asu = 31;
        return asu;
    }
    
    public static int convertRssiToPercent(int dbm) { // This is an estimate of percentage
        if (dbm <= -100) return 0;
        if (dbm >= -55) return 100;
        // The linear part covers dbm below -55 only; e.g. -80 gives 100 * 20 / 45 = 44. Multiplying
        // before dividing keeps integer precision.
        return 100 * (dbm + 100)/45;
    }
    
    public static String getLocalIpAddress() {
        // When the routing table gives no interface, null is passed on, and the result is "".
        return getLocalIpAddressForInterface(getDefaultInterface());
    }

    /**
     * Returns the first non-loopback IPv4 address, so IPv6 addresses are skipped. Returns "" for a
     * null name, an unknown interface, no IPv4 address or any exception.
     */
    public static String getLocalIpAddressForInterface(String interfaceName) {
        String ip = "";
        if (interfaceName == null) {
            Debug.e(LOG_TAG, "getLocalIpAddressForInterface(): null interface name!!");
        } else {
            try {
                NetworkInterface netInterface = NetworkInterface.getByName(interfaceName);
                if (netInterface != null) {
                    for (Enumeration<InetAddress> enumIpAddr = netInterface.getInetAddresses(); 
                         enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                            ip = inetAddress.getHostAddress().toString();
                            break;
                        }
                    }
                    if (ip.isEmpty()) {
                        Debug.e(LOG_TAG, "getLocalIpAddressForInterface(): cannot fine IP address for interface " + interfaceName);
                    }
                } else {
                    Debug.e(LOG_TAG, "getLocalIpAddressForInterface(): NetworkInterface.getByName() returns null for interface " + interfaceName);
                }
            } catch (Exception e) {
                Debug.e(LOG_TAG, "getLocalIpAddressForInterface(): Exception " + e);
            }
        }
        return ip;
    }

    public static boolean checkWriteExternalPermission(Context context) {
    	
    	String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
    	PackageManager pm = context.getPackageManager();
    	int res = pm.checkPermission(permission, context.getPackageName());
    	Debug.v(LOG_TAG, "Permission is :" + res);
    	return (res == PackageManager.PERMISSION_GRANTED)?true:false;
    }
    
    /**
     * Generate a hopefully unique installation ID for this device (best effort).
     * 
     * @param context Context object of the containing application.
     * @return The installation ID: the IMEI, optionally encrypted, or the result of
     * <code>getAndroidId()</code> if no such value is available.
     */
    public static String getInstallationId(Context context) {
        String id = null;
        if (context == null) {
            Debug.e(LOG_TAG, "getInstallationId(): context parameter is null!!");
        } else {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = tm.getDeviceId();
            String ImeiFromSharedPref  = getCiphValuesFromPref(context, Ciph_IMEI_KEY);
            int EnableFlag = getCiphConfigFromPref(context, Ciph_ENABLE_KEY);
            if ( EnableFlag > 0 && !TextUtils.isEmpty(IMEI) ) {
                // A stored value is reused only when the IMEI matches the one seen earlier in this
                // process. The value is read back under the same key.
                if (ImeiFromSharedPref != null && IMEI.equals(previousIMEI)) { // If the encrypted IMEI is already stored, use it directly.
                    id = getCiphValuesFromPref(context, Ciph_IMEI_KEY);
                } else {
                    // This is set before encrypting. If encryption then throws, the next call with
                    // the same IMEI returns whatever value is already stored under the key.
                    previousIMEI = IMEI;
                    try {
                        // 1 selects AES and 2 selects DES. Any other positive flag leaves id null,
                        // so the result falls back to the Android ID.
                        if ( EnableFlag == 1 ) {
                            id =  encryptMsg(IMEI,generateKey(context, EnableFlag));
                        } else if ( EnableFlag == 2 ) {
                            id = encryptMsgDES(IMEI,generateKey(context, EnableFlag));
                        }
                        // A null result is not stored; encryptMsg returns null when generateKey
                        // finds no passphrase.
                        if (!TextUtils.isEmpty(id)) {
                            saveCiphToPref(context, id, Ciph_IMEI_KEY);
                        }
                    } catch (Exception e) {
                        Debug.e(LOG_TAG, "Encryption exception " + e.getMessage() );
                    }
                }
            } else {
                id = IMEI;
            }
            // Reached for a missing IMEI and for any failed or skipped encryption. Since
            // getAndroidId never returns an empty value, the result is null only when context is
            // null.
            if (TextUtils.isEmpty(id)) {
                id = getAndroidId(context);
            }
        }
        return id;
    }
    
    /**
     * Obtain International Mobile Subscriber Identity (IMSI) of the cellular device, optionally encrypted.
     * @param context Context object of the caller.
     * @return The IMSI <code>String</code> value or <code>null</code> if no value is available or the <code>context</code>
     * parameter passed in is <code>null</code>.
     */
    public static String getIMSI(Context context) {
        String IMSI = null;
        if (context == null) {
            Debug.e(LOG_TAG, "getIMSI(): context parameter is null!!");
        } else {
            TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IMSI = tele.getSubscriberId();
            String ImsiFromSharedPref  = getCiphValuesFromPref(context, Ciph_IMSI_KEY);
            int EnableFlag = getCiphConfigFromPref(context, Ciph_ENABLE_KEY);
            // Unlike getInstallationId, there is no Android ID fallback. If encryption throws, the
            // assignment is skipped and the plain IMSI is returned. If the key is missing, null is
            // returned. A flag above 2 returns the plain IMSI.
            if ( EnableFlag > 0 && !TextUtils.isEmpty(IMSI) ) {
                if (ImsiFromSharedPref != null && IMSI.equals(previousIMSI)) {
                    IMSI = getCiphValuesFromPref(context, Ciph_IMSI_KEY);
                } else {
                    previousIMSI = IMSI;
                    try {
                        if ( EnableFlag == 1 ) {
                            IMSI =  encryptMsg(IMSI,generateKey(context, EnableFlag));
                        } else if ( EnableFlag == 2 ) {
                            IMSI = encryptMsgDES(IMSI,generateKey(context, EnableFlag));
                        }
                        if (!TextUtils.isEmpty(IMSI)) {
                            saveCiphToPref(context, IMSI, Ciph_IMSI_KEY);
                        }
                    } catch (Exception e) {
                        Debug.e(LOG_TAG, "Encryption exception" + e.getMessage() );
                    }
                }
            }
        }
        return IMSI;
    }
    
    /**
     * context must not be null; a missing manager counts as disconnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        ConnectivityManager cMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cMgr == null) {
            Debug.e(LOG_TAG, "ConnectivityManager is null!");
        } else {
            NetworkInfo networkInfo = cMgr.getActiveNetworkInfo();
            connected = (networkInfo != null && networkInfo.isConnected());
        }
        return connected;
    }
    
    /**
     * Return current connection type as enumerator of <code>CysavanUtils.NetworkType</code>.  If <code>cMgr</code>
     * is null the method returns <code>NetworkType.UNKNOWN</code>; if accessing the active network type fails,
     * the exception is logged and <code>NetworkType.UNKNOWN</code> is returned.
     * 
     * @param cMgr Connection manager - already available
     * @return An enumerator of the <code>NetworkType</code> type
     */
    public static NetworkType getCurrentNetworkType(ConnectivityManager cMgr) {
    	
    	// Any exception from the manager is logged and mapped to UNKNOWN rather than propagated.
    	try {
        	if (cMgr == null)
        		return NetworkType.UNKNOWN;
        	
        	return getNetworkType(cMgr.getActiveNetworkInfo());
        	
    	} catch (Exception e) {
    		Debug.e(LOG_TAG, "getCurrentNetworkType():Exception" + e.getMessage());
    		return NetworkType.UNKNOWN;
    	}
    }
    
    public static NetworkType getNetworkType(NetworkInfo w) {
    	
    	// A network that is present but not connected counts as UNKNOWN, not OTHER.
    	if (w == null || !w.isConnected()) {
            return NetworkType.UNKNOWN;
        }
        switch (w.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return NetworkType.MBB;
            default:
                Debug.w(LOG_TAG, "getCurrentNetworkType(): unexpected network type " + w.getTypeName());
                return NetworkType.OTHER;
        }    	
    }
    
    /**
     * Return if the <code>Engine</code> class should warm-up Mobile Broadband network.  Only a current
     * Mobile Broadband connection requires warming-up.
     *
     * @param context Context object
     * @return Whether the <code>Engine</code> should warm-up radio.
     */
    public static boolean RadioShouldWarmUp(Context context) {
        ConnectivityManager cMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (CysavanUtils.getCurrentNetworkType(cMgr) == NetworkType.MBB);        
    }
    
    /**
     * The argument is compared with ConnectivityManager.TYPE_* values, not with the ACCESS_TECH_
     * codes. The list is the same as the MBB cases in getNetworkType.
     */
    public static boolean isMobileBroadBand(int accessTech) {
        switch (accessTech) {
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Routes are ordered by ascending metric, so after sorting, index 0 is the most preferred.
     */
    private static class RouteItem implements Comparable<RouteItem> {
        public String interfaceName;
        private String destination;
        
        public int metric = Integer.MAX_VALUE;

        @Override
        public int compareTo(RouteItem another) {
            return metric - another.metric;
        }

        public String getDestination() {
            return destination;
        }

        public void setDestination(String hexAddress) {
            this.destination = hexAddress;
        }
    }
    
    /**
     * This method parses the routing table and returns the interface name of the most preferred default
     * route.  The default route entry is chosen based on the its metric.  A route entry with a lower metric
     * is more preferred.  If there is no default route, the most preferred route of all entries is used.
     * <p>The method returns <code>null</code> if the /proc/net/route file cannot be read or has no route entries.
     * 
     * @return The name of the default route interface
     */
    public static String getDefaultInterface() {
        // Each /proc/net/route line holds 11 whitespace-separated fields: Iface, Destination,
        // Gateway, Flags, RefCnt, Use, Metric, Mask, MTU, Window, IRTT. Index 6 is the metric.
        ArrayList<RouteItem> routeList = new ArrayList<RouteItem>();
        ArrayList<RouteItem> defaultRouteList = new ArrayList<RouteItem>();
        boolean default_route_flag = false;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/net/route"));
            // The first line holds column titles, not a route.
            reader.readLine(); //Skip the header line.
            String line;
            while ((line = reader.readLine()) != null) {
                String elts[] = line.split("\\s+");
                // Lines with any other field count are skipped entirely.
                if (elts.length == 11) {
                    RouteItem item = new RouteItem();
                    item.interfaceName = elts[0];
                    item.setDestination(elts[1]);
                    try {
                        // If parsing fails, the metric stays at Integer.MAX_VALUE, so that entry
                        // sorts last.
                        item.metric = Integer.parseInt(elts[6]);
                    } catch (NumberFormatException e) {
                        Debug.v(LOG_TAG, "getDefaultInterface(): NumberFormatException: " + e);
                    }
                    if (elts[1].equals("00000000")) {
                    	default_route_flag = true;
                    	defaultRouteList.add(item);
                    }
                    routeList.add(item);
                }
            }
            reader.close();
        } catch (IOException e) {
            Debug.v(LOG_TAG, "getDefaultInterface(): IOException: " + e);
        }
        
        if (routeList.isEmpty()) {
        	Debug.d(LOG_TAG, "getDefaultInterface():list is empty"+"return null");
        } else {
        	if (default_route_flag){
        		// The sort is stable, so routes with equal metrics keep their file order and the
        		// earlier line wins.
        		Collections.sort(defaultRouteList);
        		return defaultRouteList.get(0).interfaceName;
        	} else {
        		Collections.sort(routeList);     	
        		return routeList.get(0).interfaceName;
        	}
        }
        return null;
    }
    
    /**
     * Returns "" rather than null on every missing case, so callers can compare with equals.
     */
    public static String getSSID(Context context) {
        if (context == null) {
            Debug.e(LOG_TAG, "getSSID(): context parameter is null!!");
            return "";
        } else {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo != null) {
                    String s = wifiInfo.getSSID();
                    if (s == null)
                        return "";
                    return s;
                }
            }
            return "";
        }
    }

    /**
     * Obtain operator identifier: the system ID (CDMA) or the MCCMNC (GSM).
     * @param telephonyManager A TelephonyManager instance
     * @return the operator ID, or 0 if not available
     */
    public static int getOperatorId(TelephonyManager telephonyManager) {
    	// The MCCMNC string is parsed as a number, so leading zeros are lost; e.g. "00101" becomes
    	// 101. Strings of three characters or fewer keep 0. A CDMA cell location replaces this
    	// value with the system ID.
    	int operatorId = 0;
        String MCCMNC = telephonyManager.getNetworkOperator();
        if ( MCCMNC != null  && MCCMNC.length() > 3) {
            try {
                operatorId = Integer.parseInt(telephonyManager.getNetworkOperator());
            } catch (NumberFormatException e) {
                Debug.e(LOG_TAG, "getOperatorId(): operator id parse error: " + e);
            }
        }
        try {
            CellLocation cellLocation = telephonyManager.getCellLocation();
            if ((cellLocation != null) &&(cellLocation instanceof CdmaCellLocation)) {
                operatorId = ((CdmaCellLocation) cellLocation).getSystemId();
            }
        } catch (Exception ex) {
    		Debug.e(LOG_TAG, "getCellLocation():exception" + ex.getMessage() );
        }
        return operatorId;
    }

    /**
     * Obtain the cell ID (GSM) or base station ID (CDMA).
     * @param cellLocation a CellLocation instance
     * @return Cell ID(GSM), base station ID(CDMA), or 0 if not available
     */
    public static int getCellId(CellLocation cellLocation) {
        // GSM values are passed through unchanged, including the -1 Android uses when the cell ID
        // is unknown. Any other CellLocation subclass gives 0.
        int cellId = 0;
        if (cellLocation == null) {
            return cellId;
        }
        if (cellLocation instanceof GsmCellLocation) {
            cellId = ((GsmCellLocation)cellLocation).getCid();
        } else if (cellLocation instanceof CdmaCellLocation) {
            cellId = ((CdmaCellLocation) cellLocation).getBaseStationId();
        }    
        return cellId;
    }

    /**
     * Obtain Local Area Code or Network ID
     * @param cellLocation the cellLocation
     * @return For GsmCellLocation, this is the Local Area Code. For CdmaCellLocation, this is the Network ID;
     */
    public static int getCellLac(CellLocation cellLocation) {
        int cellLac = 0;
        if (cellLocation == null) {
            return cellLac;
        }
        if (cellLocation instanceof GsmCellLocation) {
            cellLac = ((GsmCellLocation)cellLocation).getLac();
        } else if (cellLocation instanceof CdmaCellLocation){
            cellLac = ((CdmaCellLocation) cellLocation).getNetworkId();
        }    
        return cellLac;
    }

    /**
     * Convert Android ACCESS_TECH to CYSAVAN call-end ACCESS_TECH
     * @param anAccessTech Android access technology
     * @return Insight Core assigned access technology
     */
    public static byte getCallAccessTech(int anAccessTech) {
        // This mapping is coarser than getCysavanAccessTechnology: GPRS and EDGE both give GSM, and
        // the whole HSPA family gives UTRAN.
        byte cysavanAccessTech = ACCESS_TECH_MOBILE_BROADBAND; // Default to Mobile network type (rather than Unknown)
        switch (anAccessTech) {
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        default:
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
            cysavanAccessTech = ACCESS_TECH_GSM;
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            cysavanAccessTech = ACCESS_TECH_UTRAN;
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            cysavanAccessTech = ACCESS_TECH_1XRTT;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            cysavanAccessTech = ACCESS_TECH_EVDO;
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            cysavanAccessTech = ACCESS_TECH_LTE;
            break;
        }
        return cysavanAccessTech;
    }
    
    
    /**
     * @param telephonyManager A TelephonyManager instance
     * @return the current cell location, or <code>null</code> if it cannot be obtained
     */
    public static CellLocation getCellLocation(TelephonyManager telephonyManager) {
		CellLocation cellLocation = null;
		try {
			cellLocation = telephonyManager.getCellLocation();
		} catch (Exception ex) {
			Debug.e(LOG_TAG, "getCellLocation exception:" + ex.getMessage());
		}
		return cellLocation;
    }
    

    /**
     * Convert from Android to CISUAL access technology
     * @param anAccessTech Android access technology as enumerated by TelephonyManager
     * @param networkInfo Android access Information
     * @return access technology as enumerated by Insight Core. If both parameters are provided, precedence goes to networkInfo
     */
    public static byte getCysavanAccessTechnology(int anAccessTech, NetworkInfo networkInfo) {
        // convert from Android to CISUAL access Technology
        byte cysavanAccessTech = ACCESS_TECH_NONE; // Default to NONE 
        
        // networkInfo takes precedence. Only the mobile types fall through to the subtype switch,
        // and every other type returns at once.
        if (networkInfo != null) {
            // Returns NONE when the link is down, even if anAccessTech names a real technology.
            if (!networkInfo.isConnectedOrConnecting())  // if connectivity is down return
                return cysavanAccessTech;
 
            // this is the most preferred network indicator 
            switch(networkInfo.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return ACCESS_TECH_ETHERNET;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return ACCESS_TECH_BLUETOOTH;
            case ConnectivityManager.TYPE_WIFI:
                return ACCESS_TECH_WIFI;
            case ConnectivityManager.TYPE_WIMAX:
                return ACCESS_TECH_WIMAX;

            // these are different types of mobile
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                cysavanAccessTech = ACCESS_TECH_MOBILE_BROADBAND;
                break;

            // skip dummy interfaces
            case ConnectivityManager.TYPE_DUMMY:
                return ACCESS_TECH_NONE;

            default:
                return cysavanAccessTech;
            }
        }
        // mobile connection or network info not available. Check the specific technology
        switch (anAccessTech) {
        case TelephonyManager.NETWORK_TYPE_EDGE:
            cysavanAccessTech = ACCESS_TECH_EDGE;
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            cysavanAccessTech = ACCESS_TECH_CDMA;
            break;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            cysavanAccessTech = ACCESS_TECH_1XRTT;
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            cysavanAccessTech = ACCESS_TECH_GPRS;
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            cysavanAccessTech = ACCESS_TECH_HSDPA;
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            cysavanAccessTech = ACCESS_TECH_HSUPA;
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            cysavanAccessTech = ACCESS_TECH_UTRAN;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            cysavanAccessTech = ACCESS_TECH_EVDO_0;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            cysavanAccessTech = ACCESS_TECH_EVDO_A;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            cysavanAccessTech = ACCESS_TECH_EVDO_B;
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            cysavanAccessTech = ACCESS_TECH_HSPA;
            break;
        case TelephonyManager.NETWORK_TYPE_IDEN:
            cysavanAccessTech = ACCESS_TECH_MOBILE_BROADBAND;
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            cysavanAccessTech = ACCESS_TECH_LTE;
            break;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            cysavanAccessTech = ACCESS_TECH_EHRPD;
            break;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            cysavanAccessTech = ACCESS_TECH_HSPA_PLUS;
            break;
        default:
            break;
        }
        return cysavanAccessTech;
    }    
    
    /**
     * Return the access technology in a text format
     * @param anAccessTech Android access technology as enumerated by TelephonyManager
     * @param networkInfo Android access Information
     * @return access technology as string
     */
    public static String getCysavanAccessTechnologyName(int anAccessTech, NetworkInfo networkInfo) {
        byte cysavanAccessTech = getCysavanAccessTechnology(anAccessTech, networkInfo);
        String techName;
        
        // 1XRTT and CDMA share the name "CDMA". Codes that getCysavanAccessTechnology never
        // returns, including NONE, give "unknown".
        switch (cysavanAccessTech) {
        case ACCESS_TECH_WIFI:
            techName = "WiFi";
            break;
        case ACCESS_TECH_UTRAN:
            techName = "3G";
            break;
        case ACCESS_TECH_GPRS:
            techName = "GPRS";
            break;
        case ACCESS_TECH_HSDPA:
            techName = "HSDPA";
            break;
        case ACCESS_TECH_HSUPA:
            techName = "HSUPA";
            break;
        case ACCESS_TECH_LTE:
            techName = "LTE";
            break;
        case ACCESS_TECH_EVDO_0:
            techName = "EVDO rev 0";
            break;
        case ACCESS_TECH_EVDO_A:
            techName = "EVDO rev A";
            break;
        case ACCESS_TECH_EVDO_B:
            techName = "EVDO rev B";
            break;
        case ACCESS_TECH_MOBILE_BROADBAND:
            techName = "Mobile";
            break;
        case ACCESS_TECH_CDMA:
            techName = "CDMA";
            break;
        case ACCESS_TECH_EDGE:
            techName = "EDGE";
            break;
        case ACCESS_TECH_HSPA:
            techName = "HSPA";
            break;
        case ACCESS_TECH_WIMAX:
            techName = "WiMax";
            break;
        case ACCESS_TECH_ETHERNET:
            techName = "Ethernet";
            break;
        case ACCESS_TECH_HSPA_PLUS:
            techName = "HSPA+";
            break;
        case ACCESS_TECH_1XRTT:
            techName = "CDMA";
            break;
        case ACCESS_TECH_BLUETOOTH:
            techName = "Bluetooth";
            break;
        case ACCESS_TECH_EHRPD:
            techName = "eHRPD";
            break;
         default:
            techName = "unknown";        
        }
        return techName;
    }
    
    /**
     * Gets the MCCMNC of the SIM operator
     * 
     * @param context the context
     * @return the MCCMNC string which is concatenation of MCC and MNC
     */
    public static String getMCCMNC(Context context) {
        // Only SIM_STATE_READY yields a value, and it is the SIM operator rather than the serving
        // network; all other states give "". The result is never null.
        String mccmnc = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        switch (simState) {
        case TelephonyManager.SIM_STATE_UNKNOWN:            // SIM card state is unknown
        case TelephonyManager.SIM_STATE_ABSENT:            // No SIM card
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:    // SIM card is pin protected, PIN code required
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:    // SIM locked by network
        default:                                        // invalid SIM state
            break;

        case TelephonyManager.SIM_STATE_READY:                // SIM card exists and usable mode
            mccmnc = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(mccmnc))
                mccmnc = "";
            break;
        }
        return mccmnc;
    }
    
    /**
     * Gets the MCCMNC of the current network operator
     * 
     * @param context the context
     * @return the MCCMNC string which is concatenation of MCC and MNC
     */
    public static String getCurrentMCCMNC(Context context) {
    	// This is the same as getMCCMNC, but it reads the serving network operator, which differs
    	// from the SIM operator while roaming.
    	String mccmnc = "";
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	int simState = telephonyManager.getSimState();
    	switch (simState) {
    	case TelephonyManager.SIM_STATE_UNKNOWN:         // SIM card state is unknown
    	case TelephonyManager.SIM_STATE_ABSENT:          // No SIM card
    	case TelephonyManager.SIM_STATE_PIN_REQUIRED:    // SIM card is pin protected, PIN code required
    	case TelephonyManager.SIM_STATE_NETWORK_LOCKED:  // SIM locked by network
    	default:                                         // invalid SIM state
    	    break;
    	    
    	case TelephonyManager.SIM_STATE_READY:           // SIM card exists and usable mode
    	    Debug.d(LOG_TAG,"getMCCMNC:" + telephonyManager.getNetworkOperator());
    	    mccmnc = telephonyManager.getNetworkOperator();
            if (TextUtils.isEmpty(mccmnc)) mccmnc = "";
    	    break;
    	}
        return mccmnc;
    }
    
    
    /**
     * Compute current Epoch time in days, adjusted to the local time zone.
     * 
     * @param timestamp System Epoch time in milliseconds.
     * @return The Epoch day of current time.
     */
    public static int getEpochDayWithTimeZoneOffset(long timestamp) {
        // Shifting by the zone offset for that instant, daylight saving included, makes the day
        // boundary local midnight. E.g. in UTC+2, 86,399,999 ms (23:59:59.999 UTC on day 0)
        // becomes 93,599,999 ms, which is day 1.
        timestamp += TimeZone.getDefault().getOffset(timestamp);
        return (int)(timestamp/(1000*24*60*60));
    }
    
    /**
     * Return the latest RSSI in dBm.
     * 
     * @param signalStrength A signal strength strength object.
     * 
     * @return Received Signal Strength Indicator (RSSI) in dBm. If the parameter object is <code>null</code>,
     * or if the modem cannot report signal strength, the method returns 99 (undefined).
     */
    public static int getRssiDbm(SignalStrength signalStrength) {
        // 99 is the sentinel. Real readings are negative dBm, so the two never collide.
        int receivedSignalStrength = INVALID_SIGNAL_LEVEL; // Undefined positive for signal strength
        
        if (signalStrength == null) {
            Debug.e(LOG_TAG, "getRssiDbm(): SignalStrength object is null!!");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) { // For Android version less than v4.0 (ICS), use custom code
            if (signalStrength.isGsm()) {
                receivedSignalStrength = convertAsuToRssi(signalStrength.getGsmSignalStrength());
            } else {
                // Before API 14 on CDMA, the weaker of CDMA and EVDO is reported, and -120 counts
                // as absent. E.g. CDMA -80 with EVDO -95 gives -95; CDMA -120 with EVDO -90 gives
                // -90; with EVDO at -120, the CDMA value stays.
                receivedSignalStrength = signalStrength.getCdmaDbm(); // CDMA RSSI
                int evdoRssi = signalStrength.getEvdoDbm(); // EVDO RSSI
                if (evdoRssi != -120) {// -120 means EVDO is not supported or not valid.
                    if (receivedSignalStrength == -120) 
                        receivedSignalStrength = evdoRssi;
                    else if (receivedSignalStrength >= evdoRssi)
                       receivedSignalStrength = evdoRssi;
                }
            }
        } else { // If this is Android 4.0 or later, use Android API
            int rssi = Utils.getDbm(signalStrength);
            // Sanity check of the reported range
            if (rssi < MIN_GSM_RSSI || rssi > MAX_GSM_RSSI) { // Unexpected range
                Debug.e(LOG_TAG, "getRssiDbm(): Android getDbm() returns RSSI == " + rssi);
            } else {
                receivedSignalStrength = rssi;
            }
        }
        return receivedSignalStrength;
    }
    
    /**
     * Return the latest EC/I0 in dBm.
     * 
     * @param signalStrength A signal strength strength object.
     * 
     * @return ECio in dBm. If the parameter object is <code>null</code>,
     * or if the modem cannot report signal strength, the method returns 99 (undefined).
     */
    public static int getEci0(SignalStrength signalStrength) {
        int eci0 = INVALID_SIGNAL_LEVEL; // Undefined;
        
        if (signalStrength == null) {
            Debug.e(LOG_TAG, "getEci0(): SignalStrength object is null!!");
        } else {
            if (signalStrength.isGsm()) {
                // GSM does not report EC/I0
            } else {
                int cdmaEcio = signalStrength.getCdmaEcio();
                int evdoEcio = signalStrength.getEvdoEcio();
                // The lower of the two values is reported; e.g. CDMA -8 with EVDO -12 gives -12.
                // GSM leaves 99.
                if (cdmaEcio >= evdoEcio) { // Between CDMA and EVDO, indicate the weaker of the two
                    eci0 = evdoEcio;
                } else {
                    eci0 = cdmaEcio;
                }

            }
        }
        return eci0;
    }

    /**
     * Wi-Fi readings become a percentage and all others become ASU. The ASU path maps the 99
     * sentinel to 99.
     */
    public static int convertRssiForDotRecord(int rssi, int accessTech) {
        if (accessTech == ACCESS_TECH_WIFI || accessTech == ACCESS_TECH_WIFI_OFFLOAD)
            return convertRssiToPercent(rssi);
        else
            return convertRssiToAsu(rssi);
    }
    
    /**
     * Encode the upper 32 bit of a <code>long</code> value into an integer
     * @param l Value to encode the upper 32 bits (implemented as an unsigned right-shift followed by casting to <code>int</code>)
     * @return The encoded integer value
     */
    public static int upperInt(long l) {
        // For example, 0x0000000500000007L gives 5. The unsigned shift keeps the sign bit out of
        // the result.
        return (int)(l >>>32);
    }

    /**
     * Encode the lower 32 bit of a <code>long</code> value into an integer
     * @param l Value to encode the lower 32 bits (implemented by casting to <code>int</code>)
     * @return The encoded integer value
     */
    public static int lowerInt(long l) {
        // For example, 0x0000000500000007L gives 7. A value whose bit 31 is set comes back
        // negative.
        return (int)(l & 0xFFFFFFFF);

    }
    
    /**
     * Convert a number in Bytes to a string representation in KB, MB, or GB.
     * 
     * @param num Number to be converted from Bytes
     * @return the converted string representation
     */
    public static String formatByteCount(long num) {
    	// With factor 1024, 1536 gives "1.5 KB" and 10,240 gives "10 KB".
    	String type[] = { Bytes, KiloBytes, MegaBytes, GigaBytes };
    	return formatMeasurement(num, 1024, type);
    }
    
    /**
     * Convert a number in bit-per-second (bps) to a string representation in Kbps, Mbps, or Gbps. 
     * 
     * @param num Number to be converted from bit-per-second
     * @return the converted string representation
     */
    public static String formatThroughput(long num) {
        // With factor 1000, 2,500,000 gives "2.5 Mbps".
        String type[] = { Bps, Kbps, Mbps, Gbps };
        return formatMeasurement(num, 1000, type);
    }
    
    /**
     * Convert a number in a specified unit to a string representation in more appropriate units
     * scaled by <code>factor</code>. 
     * 
     * @param num Number to be converted
     * @return the converted string representation
     */
    public static String formatMeasurement(float num, int factor, String[] units) {
        // Scaling stops at the last unit, so 5,000 GB stays "5000 GB". Below 10 one decimal is
        // shown, otherwise the value is truncated; 15.9 gives "15". String.format uses the default
        // locale, so the decimal separator may be a comma. units must have at least one entry, or
        // units[0] throws.
        int u = 0;
        while (num >= factor && u < units.length - 1) {
            num /= factor;
            u++;
        }
        if (num < 10)
            return String.format("%.1f %s", num, units[u]);
        else
            return String.format("%d %s", (int)num, units[u]);
    }

    /*
     * Return <code>true</code> if the two strings are the same; <code>false</code> if different.
     * <code>null<code> values in the parameter are handled valid.
     * 
     * @param s1 String to be compared.
     * @param s2 String to be compared.
     * 
     * @return <code>true</code> if both strings are the same; <code>false</code> otherwise.
     */
    public static boolean matchStrings(String s1, String s2) {
        return (s1 == null) ? s2 == null : s1.equals(s2);
    }
    
    /**
     * dst is overwritten. read returns -1 at end of stream, which ends the loop.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
    }

    /**
     * Matches only a connected Wi-Fi network whose SSID equals cacheSSID exactly. cacheSSID must
     * be in the same form getSSID returns, and a null cache never matches.
     */
    public static boolean checkWifiSameSSID(NetworkInfo networkInfo, String cacheSSID, Context context){
        if (networkInfo == null) {
            return false;
        }
        NetworkInfo.State wifiState;
        wifiState = networkInfo.getState();
        if(wifiState.equals(NetworkInfo.State.CONNECTED) && 
            networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
            getSSID(context).equals(cacheSSID)){
       
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * networkInfo must not be null. cacheNetworkType is compared with ConnectivityManager types.
     */
    public static boolean checkAccessTechisSame(NetworkInfo networkInfo, int cacheNetworkType, Context context){
        boolean flag = false;
        if(networkInfo.getType() == cacheNetworkType){
            Debug.d(LOG_TAG, "checkAccessTechisSame():AccessTech is same:"+ networkInfo.getType()+", cacheNetwork type:"+cacheNetworkType);
            flag = true;
        }else{
            Debug.d(LOG_TAG, "checkAccessTechisSame():AccessTech is different:"+ networkInfo.getType()+", cacheNetwork type:"+cacheNetworkType);
            flag = false;
        }
        return flag;
    }

    /**
     * Returns null when there is no manager or no active network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cMgr != null) {
            Debug.d(LOG_TAG, "ConnectivityManager is not null!");
            networkInfo = cMgr.getActiveNetworkInfo();
        }
        return networkInfo;
    }

    /**
     * Return the country ISO code of the network, or of the SIM for CDMA phones.
     * 
     * @param context The current context.
     * @return the country ISO code, or <code>null</code> if there is no phone radio.
     */
    public static String getMCC(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mcc = null;
        if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            Debug.d(LOG_TAG, "getMCC:connected to mobile and not cdma,getNetworkCountryIso():" + manager.getNetworkCountryIso());
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                mcc = manager.getNetworkCountryIso();
            } else {
                Debug.d(LOG_TAG, "getMCC:connected to mobile:" + manager.getPhoneType() + " SimCountry:" + manager.getSimCountryIso());
                mcc = manager.getSimCountryIso();
            }
        }
        return mcc;
    }
   

    /**
     * @param context The current context.
     * @return true if network is roaming, false otherwise.
     */
    public static boolean isRoaming(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager){
            Debug.e(LOG_TAG, "CysavanUtils.isRoaming():telephonyManager is null");
            return false;
        }
        return telephonyManager.isNetworkRoaming();
    }

    /**
     * get the server address
     */
    public static String getServerAddressSP(Context context,
    		String preferenceName, String key) {
    	return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    			.getString(key, null);
    }

    /**
     * save the server address
     */
    public static void saveServerAddressSP(final Context context, final String address, 
    		final String preferenceName, final String key) {
    	final SharedPreferences sharedPref =
    			context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    	final SharedPreferences.Editor editor = sharedPref.edit();
    	editor.putString(key, address);

    	// apply() writes asynchronously from API 9 on. Older devices run commit() on a background
    	// task so the caller is not blocked on disk I/O.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    		editor.apply();
    	} else { 
    		new AsyncTask<Void, Void, Void>() {
    			@Override
    			protected Void doInBackground(Void... params) {
    				editor.commit();
    				return null;
    			}
    		}.execute();
    	}
    }

    
    /**
     * Returns 0 below API 9, for non-GSM locations, and when getPsc reports a negative value such
     * as -1 for unknown.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static int getPrimaryScramblingCode(CellLocation cellLocation){
    	int primaryScramblingCode = 0;
    	//Primary Scrambling Code(PSC) API is available from android API level 9
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && cellLocation instanceof android.telephony.gsm.GsmCellLocation) {
        	primaryScramblingCode = ((android.telephony.gsm.GsmCellLocation)cellLocation).getPsc();
        }
    	if(primaryScramblingCode < 0){
    		primaryScramblingCode = 0;
    	}
    	
        return primaryScramblingCode;
    }
    
    /**
     * @param context The Context in which to query.
     * @return the user chosen apn or empty string
     */
    public static String getApn(final Context context) {

        // Returns "" when there is no phone radio, when the query throws, or when there is no row.
        // It can return null if the stored column is null. The cursor is always closed.
        if (context == null) { throw new IllegalArgumentException(
                "The context must not be null."); }

        String apn = ""; 
        final TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        int phoneType = 0;
        phoneType = telMgr.getPhoneType();
        if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(
                        Uri.parse("content://telephony/carriers/preferapn"),
                        new String[] { "apn" }, null, null, null);
            } catch (RuntimeException e) {
                return apn;
            }

            if (null != c) {
                try {
                    if (c.moveToFirst()) {
                        apn = c.getString(0);
                    }
                } finally {
                    c.close();
                }
            }
            return apn;

        } else {
            return apn;
        }
        
   }


    /**
     * Returns null when readTxt yields null. Otherwise the UTF-8 bytes of the resource text become
     * the key unchanged, so their length must suit the algorithm: 16, 24 or 32 bytes for AES and 8
     * for DES. A wrong length makes cipher.init throw, and the callers catch that. A flag of 1
     * selects AES, and any other value selects DES.
     */
    public static SecretKey generateKey(Context context,int encryptionTypeFlag) throws NoSuchAlgorithmException, InvalidKeySpecException,
    UnsupportedEncodingException {
    
        String passPhrase = readTxt(context);
       if ( passPhrase == null )
            return null;
      byte[] keyBytes = passPhrase.getBytes( "UTF-8" );
        String encryptionType;
        if ( encryptionTypeFlag == 1 )
        { 
        encryptionType = EncryptionType1;  
        } 
        else 
        { 
        encryptionType = EncryptionType2;
        }
      SecretKeySpec key = new SecretKeySpec(keyBytes, encryptionType );       
      return key;
    }
    
    public static String encryptMsg(String message , SecretKey secret)
    throws Exception
    {
        // With AES/ECB/NoPadding the input must be exactly 16 bytes. Padding or cutting to 16
        // characters gives 16 bytes only when every character is one UTF-8 byte, as digits are;
        // otherwise doFinal throws. A null message throws here before the secret is checked.
        String mess =  getStringAtFixedLength(message,Ciph_Input_length); 
        /* Encrypt the message. */
        if ( secret == null ) 
            return null;
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        byte[] cipherText = cipher.doFinal(mess.getBytes("UTF-8"));
        // The ciphertext is read as an unsigned number, so its length varies: leading zero bytes
        // add no digits.
        return toBase36(cipherText);
    }
    
    public static String encryptMsgDES(String message , SecretKey secret)
    throws Exception
    {
        // Parses the message as base 16, not base 10, so a digit string is read as hex, e.g. "123"
        // becomes 0x123 = 291. Any character outside 0-9, a-f or A-F throws NumberFormatException,
        // which the callers catch. Only the low 64 bits are kept, so up to 16 hex digits survive
        // intact, and a 15-digit IMEI uses at most 60 bits.
        Log.d(LOG_TAG,  " bytesize:" + message.getBytes("UTF-8").length);
        long imsiValue;
        byte[] inputBytes = new byte[8];
        imsiValue = new BigInteger(message, 16).longValue();
        for (int ii=0; ii<8; ii++) {
           // Writes the value big-endian into the 8-byte DES block: ii = 0 takes bits 63..56
           // (offset 56), and ii = 7 takes bits 7..0 (offset 0).
           int offset = 64 - (ii + 1) * 8;
           inputBytes[ii] = (byte) ((imsiValue >> offset) & 0xFF );
        }
       /* Encrypt the message. */
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        byte[] cipherText = cipher.doFinal(inputBytes);
        // The output is always 17 characters: "Z" followed by 16 uppercase hex digits. toBase36
        // produces only lowercase letters, so a leading uppercase Z can only come from this path.
        return "Z" +  bytesToHex(cipherText);
    }
    
    
    public static String toBase36(byte[] data) {
        // Signum 1 makes the bytes an unsigned magnitude; e.g. {0x00, 0x24} is 36, which gives
        // "10".
        return new BigInteger(1,data).toString(36);
    }
    
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Produces two uppercase characters per byte, e.g. {0x0F, 0xA0} gives "0FA0".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask undoes sign extension. Byte 0xA0 is -96 as an int, and without the mask v
            // >>> 4 would index past the 16-entry table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    public static void saveCiphToPref(final Context context,final String CipherText, final String SharedPreferenceKey) {
        final SharedPreferences sharedPref = context.getSharedPreferences(Ciph_PREFERENCE_FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(SharedPreferenceKey, CipherText);
        // This is the same asynchronous-save pattern as saveServerAddressSP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
        } else  {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    editor.commit();
                    return null;
                }
            }.execute();
        }
      }
    
    public static void saveCiphConfigToPref(final Context context,final int enabledFlag, final String SharedPreferenceKey) {
        final SharedPreferences sharedPref = context.getSharedPreferences(Ciph_PREFERENCE_FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(SharedPreferenceKey, enabledFlag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
        } else  {
           new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                editor.commit();
                return null;
                }
            }.execute();
        }
      }
    
    /**
     * Returns null when nothing has been stored under the key.
     */
    public static String getCiphValuesFromPref(Context context, String SharedPreferenceKey) {
        return context.getSharedPreferences(Ciph_PREFERENCE_FILE, Context.MODE_PRIVATE).getString(SharedPreferenceKey, null);
    }
    
    public static int getCiphConfigFromPref(final Context context, final String SharedPreferenceKey) {
    
        final SharedPreferences sharedPref =
        context.getSharedPreferences(Ciph_PREFERENCE_FILE, Context.MODE_PRIVATE);
        // 0 disables encryption, 1 selects AES and 2 selects DES, as read by getInstallationId and
        // getIMSI.
        int defaultValue = 0; //Default value 0: encryption disabled
        return sharedPref.getInt(SharedPreferenceKey, defaultValue);    
    }
    
    /**
     * Reads the whole raw resource one byte at a time. If an IOException occurs, whatever was read
     * up to that point is still returned.
     */
    public static String readTxt(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.internals);    
        String temp;
        if ((inputStream != null) && (context != null)) {
            System.out.println(inputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();    
            int i;
            try {
                    i = inputStream.read();
                    while (i != -1)
                    {
                        byteArrayOutputStream.write(i);
                        i = inputStream.read();
                    }
                    inputStream.close();
                } 
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // Decodes the bytes with the platform default charset, whereas generateKey
                // re-encodes as UTF-8; the two agree when the default is UTF-8, as it is on
                // Android.
                temp = byteArrayOutputStream.toString();
        } else {
            temp = null;
        }
        return temp;
    }
    
    /**
     * The length counts characters, not bytes. For example, a 15-digit value with length 16 gains
     * one trailing space, and a 20-character value keeps its first 16. pString must not be null.
     */
    public static String getStringAtFixedLength(String pString, int length) {
        String temp;
    
        if (length < pString.length()) {
            temp = pString.substring(0, length);
        } else {
            temp = completeWithSpaces(pString, length - pString.length());
        }
        return temp;
    }
    
    public static String completeWithSpaces(String pString, int length){
    
        String temp = pString;
        for (int i = 0; i < length; i++) {
    
                temp = temp + " ";
        }
        return temp;
    }
    
    /* Get Android_ID from built-in api android.provider.Settings.Secure.ANDROID_ID
     * A 64-bit number (as a hex string) that is randomly generated on the 
     * device's first boot and should remain constant for the lifetime of the device.
     * Falls back to a single space if no value is available.
     */
    public static String getAndroidId(Context context) {    
        // The single-space fallback keeps the result non-empty, so the empty check in
        // getInstallationId does not loop back here.
        String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (ANDROID_ID == null || ANDROID_ID.length() == 0) {
            ANDROID_ID = " ";
        }
        return ANDROID_ID;
    }
    
}
