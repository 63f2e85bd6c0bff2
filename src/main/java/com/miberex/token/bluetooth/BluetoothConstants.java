/*
 * Holds fixed Bluetooth parameters and a set of tunable copies that the app reads and changes at
 * runtime. Each tunable field is a static volatile int that starts from its constant and is
 * accessed through a plain getter and setter. A write on one thread is therefore seen by readers
 * on other threads, but a read followed by a write is not atomic. Times are in milliseconds. Only
 * the scan timeout default depends on the platform; getStandardScanTimeoutBasedOnApi chooses it
 * when the class is loaded.
 */
package com.miberex.token.bluetooth;

import android.os.Build;
import android.support.annotation.IntRange;

public class BluetoothConstants {

    /**
     * Levels for connection priority, matching the range declared on setConnPriority.
     */
    public static final int CONN_PRIORITY_LOW = 0;
    public static final int CONN_PRIORITY_MID = 1;
    public static final int CONN_PRIORITY_HIGH = 2;

    /**
     * Levels for scan power, matching the range declared on setScanMode.
     */
    public static final int SCAN_POWER_LOW = 0;
    public static final int SCAN_POWER_MID = 1;
    public static final int SCAN_POWER_HIGH = 2;

    /**
     * Scan times in seconds, chosen per API level in getStandardScanTimeoutBasedOnApi and
     * multiplied by ONE_SECOND.
     */
    private static final int L_TIME = 4;
    private static final int M_TIME = 5;
    private static final int N_TIME = 6;

    public static final int      SCAN_MODE = SCAN_POWER_HIGH;
    public static final int      CONN_PRIORITY = CONN_PRIORITY_HIGH;
    /**
     * Default discovery and connection timeouts of 5000 ms and 3000 ms; the tunable fields below
     * start from these.
     */
    public static final int      DISCOVERING_TIMEOUT = 5 * 1000;
    public static final int      CONNECTION_TIMEOUT = 3 * 1000;
    /**
     * Appended to the input before hashing in BluetoothUtils.calculateUserHash, so changing it
     * changes every user hash.
     */
    public static final String   HASH_SALT = "26032016";
    public static final int DEFAULT_DISTANCE_LIMIT = 3;
    public static final int DEFAULT_K_COEFFICIENT = 60;


    public static final int ONE_SECOND = 1000;

    /**
     * Default pause lengths in milliseconds: 5 s in general, and 1 s, 4 s and 14 s for the named
     * cases. The tunable pause fields start from these.
     */
    public static final int PAUSE_DEFAULT = 5 * ONE_SECOND;
    public static final int PAUSE_CONN_AUTH_ERROR = ONE_SECOND;
    public static final int PAUSE_AFTER_TECHNICAL_ISSUE = 4 * ONE_SECOND;
    public static final int PAUSE_AFTER_NETWORK_ISSUE = 14 * ONE_SECOND;

    public static final int GATE_STATUS_EXPLICIT_READ_AFTER     = 5 * ONE_SECOND;
    public static final String DEVICE_IOS_ADVERTISING_NAME = "iOS Mobi";
    /**
     * Shared tail of several UUIDs: DEVICE_ADVERTISING_UUID and the barrier control UUIDs in
     * BluetoothServices each place an eight-digit group in front of it.
     */
    public static final String UUID_COMMON_PART = "-1212-EFDE-1523-785FEABCD123";
    public static final String  GATE_ADVERTISING_MARKER     = "657A";
    public static final String  GATE_GENERAL_NAME           =  "Ez";
    public static final String  DEVICE_ADVERTISING_UUID     = "12345678" + UUID_COMMON_PART;
    public static final String GATE_IBEACON_UUID           = "f7826da64fa24e988024bc5b71e0893e";
    public static final Long DEVICE_SCAN_ANALYZE_INTERVAL  = 500L;
    public static final int  MIN_RSSI_LEVEL                = -100;
    public static final Integer BEACON_BORDER_RSSI         = -80;
    public static final String  GATE_DEVICE_NUM_PREFIX     = "_";
    public static final int  GATE_ID_PLACE_IN_NAME         = 1;
    public static final int  GATE_ORDER_PLACE_IN_NAME      = 2;


    /**
     * Runtime values start at the constants above. The setters accept any int, so callers must
     * keep the values in range.
     */
    private static volatile int minRssiLevel                     = MIN_RSSI_LEVEL;
    private static volatile int connectionTimeout                = CONNECTION_TIMEOUT;
    private static volatile int discoveringTimeout               = DISCOVERING_TIMEOUT;
    private static volatile int gateStatusReadAfter              = GATE_STATUS_EXPLICIT_READ_AFTER;
    /**
     * Computed once, from the running API level, when the class is initialized; setScanTimeout can
     * replace it later.
     */
    private static volatile int scanTimeout                      = getStandardScanTimeoutBasedOnApi();
    private static volatile int pauseDefault                     = PAUSE_DEFAULT;
    private static volatile int pauseConnAuthError               = PAUSE_CONN_AUTH_ERROR;
    private static volatile int pauseAfterTech                   = PAUSE_AFTER_TECHNICAL_ISSUE;
    private static volatile int pauseAfterNetwork                = PAUSE_AFTER_NETWORK_ISSUE;
    private static volatile int scanMode                         = SCAN_MODE;
    private static volatile int connPriority                     = CONN_PRIORITY;
    private static volatile int distanceLimit                    = DEFAULT_DISTANCE_LIMIT;
    private static volatile int kCoefficient                     = DEFAULT_K_COEFFICIENT;


    public static int getMinRssiLevel() {

        return minRssiLevel;

    }

    public static void setMinRssiLevel(int minRssiLevel) {
        BluetoothConstants.minRssiLevel = minRssiLevel;
    }

    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    public static void setConnectionTimeout(int connectionTimeout) {
        BluetoothConstants.connectionTimeout = connectionTimeout;
    }

    public static int getGateStatusReadAfter() {
        return gateStatusReadAfter;
    }

    public static void setGateStatusReadAfter(int gateStatusReadAfter) {
        BluetoothConstants.gateStatusReadAfter = gateStatusReadAfter;
    }

    public static int getScanTimeout() {
        return scanTimeout;
    }

    public static void setScanTimeout(int scanTimeout) {
        BluetoothConstants.scanTimeout = scanTimeout;
    }

    public static int getDiscoveringTimeout() {
        return discoveringTimeout;
    }

    public static void setDiscoveringTimeout(int discoveringTimeout) {
        BluetoothConstants.discoveringTimeout = discoveringTimeout;
    }

    /**
     * Recomputes the platform default without changing scanTimeout. API 21 and 22 give 4000 ms,
     * API 23 gives 5000 ms, and every other level, including those below 21, gives 6000 ms.
     */
    public static int getStandardScanTimeoutBasedOnApi() {
        final int scanTimeStandardVal;

        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            scanTimeStandardVal = L_TIME;
        } else if (Build.VERSION.SDK_INT == 23) {
            scanTimeStandardVal = M_TIME;
        } else {
            scanTimeStandardVal = N_TIME;
        }

        return scanTimeStandardVal * ONE_SECOND;
    }

    public static int getPauseDefault() {
        return pauseDefault;
    }

    public static void setPauseDefault(int pauseDefault) {
        BluetoothConstants.pauseDefault = pauseDefault;
    }

    public static int getPauseConnAuthError() {
        return pauseConnAuthError;
    }

    public static void setPauseConnAuthError(int pauseConnAuthError) {
        BluetoothConstants.pauseConnAuthError = pauseConnAuthError;
    }

    public static int getPauseAfterTechnicalIssue() {
        return pauseAfterTech;
    }

    public static void setPauseAfterTechnicalIssue(int pauseAfterTech) {
        BluetoothConstants.pauseAfterTech = pauseAfterTech;
    }

    public static int getPauseAfterNetwork() {
        return pauseAfterNetwork;
    }

    public static void setPauseAfterNetwork(int pauseAfterNetwork) {
        BluetoothConstants.pauseAfterNetwork = pauseAfterNetwork;
    }

    public static int getScanMode() {
        return scanMode;
    }

    public static void setScanMode(@IntRange(from = SCAN_POWER_LOW, to = SCAN_POWER_HIGH)
                                       int scanMode) {
        BluetoothConstants.scanMode = scanMode;
    }

    public static int getConnPriority() {
        return connPriority;
    }

    /**
     * As with setScanMode, the declared range is not checked at runtime.
     */
    public static void setConnPriority(@IntRange(from = CONN_PRIORITY_LOW, to = CONN_PRIORITY_HIGH)
                                           int connPriority) {
        BluetoothConstants.connPriority = connPriority;
    }


    public static int getDistanceLimit() {
        return distanceLimit;
    }

    public static void setDistanceLimit(int distanceLimit) {
        BluetoothConstants.distanceLimit = distanceLimit;
    }

    public static int getkCoefficient() {
        return kCoefficient;
    }

    public static void setkCoefficient(int kCoefficient) {
        BluetoothConstants.kCoefficient = kCoefficient;
    }
}
