/*
 * Keeps the app's session, profile fields and Bluetooth tuning values in one private
 * SharedPreferences file, reached through a single instance created on first use. Plain values are
 * read when asked for, each with a default, and written with apply(), which updates the in-memory
 * copy at once and saves to disk in the background. The nested BleOptions works differently: its
 * int getters read live values held in BluetoothConstants, and its setters write both the
 * preference and BluetoothConstants. So init() must run to load saved values into
 * BluetoothConstants before those getters show them. clearUserData() and setFromSettings() group
 * several setters for logout and for settings from the server.
 */
package com.miberex.token.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.bluetooth.BluetoothConstants;
import com.miberex.token.bluetooth.DeviceInfo;
import com.miberex.token.volley.model.AccountType;
import com.miberex.token.volley.model.Settings;

public class Prefs {

    /**
     * Gate mode values stored under GATE_MODE; setGateMode accepts only GATE_MODE_USUAL and
     * GATE_MODE_HTTP, so GATE_MODE_ADVERTISING is never written through it.
     */
    public final static int GATE_MODE_USUAL = 0;
    public final static int GATE_MODE_ADVERTISING = 1;
    public final static int GATE_MODE_HTTP = 2;
    // preferences
    private static final String PREFS_NAME = "app_prefs";
    // names of data to store
    private static final String USER_ID = "user_id";
    /**
     * Each key string names an entry in the saved file, so renaming one leaves earlier saved
     * values unread and the getter falls back to its default.
     */
    private static final String ACCOUNT_TYPE = "account_type";
    private static final String USER_EMAIL = "email_name";
    private static final String USER_PHONE = "phone_name";
    private static final String USER_FIRST_NAME = "first_name";
    private static final String USER_LAST_NAME = "last_name";
    private static final String NOTIFICATIONS_AUTO_OPENING = "automatic_opening";
    private static final String BALANCE = "balance";
    private static final String TUTORIAL_SHOWN = "tutorial_shown";
    private static final String LOW_BALANCE = "low_balance";
    private static final String HAS_CORPORATE_ACCESS = "has.corporate.access";
    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String TOKEN = "token";
    private static final String IS_LOGGED = "is_logged";
    private static final String GATE_MODE = "gate_mode";
    private static final String DEVICE_INFO = "device_info";
    private static final String CAN_ADVERTISE = "can_advertise";

    /**
     * Created by the first getInstance() call; holds the one SharedPreferences handle and the one
     * BleOptions that every caller shares.
     */
    private static Prefs staticInstance;
    private SharedPreferences prefs;
    private BleOptions bleOptions;

    /**
     * Builds the instance on the first call; App.getApp() must already return the application at
     * that point, since the constructor opens the preferences file through it.
     */
    public static Prefs getInstance() {
        if (staticInstance == null) {
            staticInstance = new Prefs();
        }

        return staticInstance;
    }

    private Prefs() {
        prefs = App.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // BleOptions is an inner class, so it uses this same prefs field; creating it loads no
        // saved BLE values, init() does that.
        bleOptions = new BleOptions();
    }

    public BleOptions getBleOptions() {
        return bleOptions;
    }

    /**
     * Returns null when no token has been saved, or after setToken(null), because putString with
     * null removes the key.
     */
    @Nullable
    public String getToken() {
        return prefs.getString(TOKEN, null);
    }

    public void setToken(String token) {
        prefs.edit().putString(TOKEN, token).apply();
    }

    /**
     * Only a stored flag with no link to the token, so setLogged(false) in clearUserData() leaves
     * the token in place.
     */
    public void setLogged(boolean isLogged) {
        prefs.edit().putBoolean(IS_LOGGED, isLogged).apply();
    }

    public boolean isLogged() {
        return prefs.getBoolean(IS_LOGGED, false);
    }

    /**
     * Null until a user id is saved, and again after clearUserData() removes it.
     */
    public String getUserId() {
        return prefs.getString(USER_ID, null);
    }

    public void setUserId(String userId) {
        prefs.edit().putString(USER_ID, userId).apply();
    }

    public AccountType getAccountType() {
        // Stores the enum name and parses it back with valueOf; a missing key gives GENERAL, and a
        // stored string that matches no AccountType constant makes valueOf throw
        // IllegalArgumentException.
        return AccountType.valueOf(prefs.getString(ACCOUNT_TYPE, AccountType.GENERAL.toString()));
    }

    /**
     * Every AccountType other than GENERAL counts as social.
     */
    public boolean isAccountSocial() {
        return getAccountType() != AccountType.GENERAL;
    }

    public void setAccountType(AccountType accountType) {
        // A null type is saved as GENERAL, so the name written is always one that valueOf can
        // parse back.
        if (accountType == null) {
            accountType = AccountType.GENERAL;
        }
        prefs.edit().putString(ACCOUNT_TYPE, accountType.toString()).apply();
    }

    public String getLastName() {
        return prefs.getString(USER_LAST_NAME, null);
    }

    public void setLastName(String lastName) {
        prefs.edit().putString(USER_LAST_NAME, lastName).apply();
    }

    public String getFirstName() {
        return prefs.getString(USER_FIRST_NAME, null);
    }

    public void setFirstName(String firstName) {
        prefs.edit().putString(USER_FIRST_NAME, firstName).apply();
    }

    public String getEmail() {
        return prefs.getString(USER_EMAIL, null);
    }

    public void setEmail(String email) {
        prefs.edit().putString(USER_EMAIL, email).apply();
    }

    public String getPhone() {
        return prefs.getString(USER_PHONE, null);
    }

    public void setPhone(String userPhone) {
        prefs.edit().putString(USER_PHONE, userPhone).apply();
    }

    public void setAutoOpening(final boolean on) {
        prefs.edit().putBoolean(NOTIFICATIONS_AUTO_OPENING, on).apply();
    }

    public boolean isAutoOpeningOn() {
        // Returns the saved choice only in the test environment; elsewhere the result is false
        // whatever setAutoOpening() or setFromSettings() stored.
        if (ConfigUtils.isTestEnvironment()) {
            return prefs.getBoolean(NOTIFICATIONS_AUTO_OPENING, false);
        } else {
            return false;
        }
    }

    @NonNull
    public String getBalance() {
        // Falls back to the account_no_data string resource when no balance is saved, so the
        // result is never null; setBalance(null) removes the key and brings this fallback back.
        return prefs.getString(BALANCE, App.getApp().getString(R.string.account_no_data));
    }

    public void setBalance(String balance) {
        prefs.edit().putString(BALANCE, balance).apply();
    }

    /**
     * Only ever sets true, and clearUserData() does not reset it, so the flag outlasts logout.
     */
    public void setTutorialShown() {
        prefs.edit().putBoolean(TUTORIAL_SHOWN, true).apply();
    }

    public boolean isTutorialShown() {
        return prefs.getBoolean(TUTORIAL_SHOWN, false);
    }

    public void setLowBalance(boolean isLowBalance) {
        prefs.edit().putBoolean(LOW_BALANCE, isLowBalance).apply();
    }

    /**
     * False until a value is saved.
     */
    public boolean isLowBalance() {
        return prefs.getBoolean(LOW_BALANCE, false);
    }

    public void setHasCorporateAccess(boolean hasAccess) {
        prefs.edit().putBoolean(HAS_CORPORATE_ACCESS, hasAccess).apply();
    }

    /**
     * False until setHasCorporateAccess() saves a value; clearUserData() leaves it as saved.
     */
    public boolean getHasCorporateAccess() {
        return prefs.getBoolean(HAS_CORPORATE_ACCESS, false);
    }

    @Nullable
    public String getFirebaseToken() {
        return prefs.getString(FIREBASE_TOKEN, null);
    }

    public void setFirebaseToken(String token) {
        prefs.edit().putString(FIREBASE_TOKEN, token).apply();
    }

    public int getGateMode() {
        // Returns GATE_MODE_USUAL (0) when nothing has been saved.
        return prefs.getInt(GATE_MODE, GATE_MODE_USUAL);
    }

    public void setGateMode(int gateMode) {
        // Any other value is dropped without error and the saved mode stays; for example
        // setGateMode(1) leaves getGateMode() where it was, or 0 if nothing was saved.
        if (gateMode == GATE_MODE_USUAL || gateMode == GATE_MODE_HTTP) {
            prefs.edit().putInt(GATE_MODE, gateMode).apply();
        }
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {

        // A null deviceInfo keeps json null, and putString with null removes the key instead of
        // saving text.
        String json = null;

        if (deviceInfo != null) {
            json = App.getGson().toJson(deviceInfo);
        }

        prefs.edit().putString(DEVICE_INFO, json).apply();
    }

    public DeviceInfo getDeviceInfo() {
        // With no saved entry json is null, and Gson's fromJson returns null for a null string, so
        // callers get null rather than an empty DeviceInfo.
        final String json = prefs.getString(DEVICE_INFO, null);
        return App.getGson().fromJson(json, DeviceInfo.class);
    }

    public boolean canAdvertise() {
        // False until setCanAdvertise() saves a value.
        return prefs.getBoolean(CAN_ADVERTISE, false);
    }

    public void setCanAdvertise(boolean canAdvertise) {
        prefs.edit().putBoolean(CAN_ADVERTISE, canAdvertise).apply();
    }

    /**
     * Resets the login flag, user id, device info, account type and every BLE option; other keys
     * such as the token, profile names, balance, Firebase token and gate mode keep their saved
     * values.
     */
    public void clearUserData() {
        setLogged(false);
        setUserId(null);
        setDeviceInfo(null);
        setAccountType(AccountType.GENERAL);

        bleOptions.resetToDefaults();
    }

    public void setFromSettings(Settings settings) {
        // Auto-opening is always copied from settings; the RSSI threshold is applied only outside
        // the test environment, so there the current min RSSI level is left alone.
        setAutoOpening(settings.isAutoOpenGates());

        if (!ConfigUtils.isTestEnvironment()) {
            int threshold = settings.getAndroidSignalThreshold();

            // A threshold of 0 is treated as unset and replaced with the default: settings
            // returning 0 store BluetoothConstants.MIN_RSSI_LEVEL, while -80 is stored as -80.
            if (threshold == 0) {
                threshold = BluetoothConstants.MIN_RSSI_LEVEL;
            }

            // Goes through the setter so both the saved preference and the live BluetoothConstants
            // value change.
            getBleOptions().setMinRssiLevel(threshold);
        }
    }

    /**
     * Gives out the SharedPreferences object itself; writes through it skip the checks here and do
     * not update BluetoothConstants.
     */
    public SharedPreferences getPreferencesRaw() {
        return prefs;
    }

    /**
     * Non-static, so it shares the outer prefs. The int options are mirrored in
     * BluetoothConstants, while the sweetblue and field-test flags exist only in prefs and are
     * read straight from there.
     */
    public class BleOptions {
        //default values
        private final boolean USE_SWEETBLUE_DEFAULT = true;
        private final boolean USE_FIELDTEST_DEFAULT = false;
        //keys
        private final String MIN_RSSI_LEVEL = "min_rssi_level";
        private final String USE_SWEETBLUE = "use_sweetblue";
        private final String USE_FIELD_TEST = "use_field_test";
        private final String CONNECTION_TIMEOUT = "connection_timeout";
        private final String GATE_STATUS_READ_AFTER = "gate_status_read_after";
        private final String SCAN_TIMEOUT = "scan_timeout";
        private final String PAUSE_DEFAULT = "pause_default";
        private final String PAUSE_CONN_AUTH = "pause_conn_auth";
        private final String TIMEOUT_DISCOVERING = "timeout_discovering";
        private final String PAUSE_TECH = "pause_tech_issue";
        private final String PAUSE_NETWORK = "pause_network";
        private final String SCAN_MODE = "scan_mode";
        private final String CONN_PRIORITY = "conn_priority";
        private final String DISTANCE_LIMIT = "distance_limit";
        private final String K_COEFFICIENT = "k_coefficient";

        /**
         * Reads the live value from BluetoothConstants, not prefs; before init() runs it shows
         * BluetoothConstants' starting value even if a different value is saved.
         */
        public int getMinRssiLevel() {
            return BluetoothConstants.getMinRssiLevel();
        }

        public void setMinRssiLevel(int value) {
            // Writes prefs first, then the live value. Every int setter below repeats this
            // pattern, so a later init() restores what was set here.
            prefs.edit().putInt(MIN_RSSI_LEVEL, value).apply();
            BluetoothConstants.setMinRssiLevel(value);
        }

        public void setUseSweetblue(boolean useSweetblue) {
            prefs.edit().putBoolean(USE_SWEETBLUE, useSweetblue).apply();
        }

        public boolean useSweetblue() {
            // Not mirrored anywhere; true until a value is saved.
            return prefs.getBoolean(USE_SWEETBLUE, USE_SWEETBLUE_DEFAULT);
        }

        public void setUseFieldTest(boolean value) {
            prefs.edit().putBoolean(USE_FIELD_TEST, value).apply();
        }

        public boolean useFieldTest() {
            // Not mirrored anywhere; false until a value is saved.
            return prefs.getBoolean(USE_FIELD_TEST, USE_FIELDTEST_DEFAULT);
        }

        public int getConnectionTimeout() {
            return BluetoothConstants.getConnectionTimeout();
        }

        public void setConnectionTimeout(int connectionTimeout) {
            prefs.edit().putInt(CONNECTION_TIMEOUT, connectionTimeout).apply();
            BluetoothConstants.setConnectionTimeout(connectionTimeout);
        }

        public int getDiscoveringTimeout() {
            return BluetoothConstants.getDiscoveringTimeout();
        }

        public void setDiscoveringTimeout(int value) {
            prefs.edit().putInt(TIMEOUT_DISCOVERING, value).apply();
            BluetoothConstants.setDiscoveringTimeout(value);
        }

        public int getGateStatusReadAfter() {
            return BluetoothConstants.getGateStatusReadAfter();
        }

        public void setGateStatusReadAfter(int value) {
            prefs.edit().putInt(GATE_STATUS_READ_AFTER, value).apply();
            BluetoothConstants.setGateStatusReadAfter(value);
        }

        public int getScanTimeout() {
            return BluetoothConstants.getScanTimeout();
        }

        public void setScanTimeout(int value) {
            prefs.edit().putInt(SCAN_TIMEOUT, value).apply();
            BluetoothConstants.setScanTimeout(value);
        }

        public int getPauseDefault() {
            return BluetoothConstants.getPauseDefault();
        }

        public void setPauseDefault(int value) {
            prefs.edit().putInt(PAUSE_DEFAULT, value).apply();
            BluetoothConstants.setPauseDefault(value);
        }

        public int getPauseConnAuthError() {
            return BluetoothConstants.getPauseConnAuthError();
        }

        public void setPauseConnAuthError(int value) {
            prefs.edit().putInt(PAUSE_CONN_AUTH, value).apply();
            BluetoothConstants.setPauseConnAuthError(value);
        }

        public int getPauseTech() {
            return BluetoothConstants.getPauseAfterTechnicalIssue();
        }

        public void setPauseTech(int value) {
            prefs.edit().putInt(PAUSE_TECH, value).apply();
            BluetoothConstants.setPauseAfterTechnicalIssue(value);
        }

        public int getPauseNetwork() {
            return BluetoothConstants.getPauseAfterNetwork();
        }

        public void setPauseNetwork(int value) {
            prefs.edit().putInt(PAUSE_NETWORK, value).apply();
            BluetoothConstants.setPauseAfterNetwork(value);
        }

        public int getScanMode() {
            return BluetoothConstants.getScanMode();
        }

        public void setScanMode(@IntRange(from = 0, to = 2)
                                        int value) {
            prefs.edit().putInt(SCAN_MODE, value).apply();
            BluetoothConstants.setScanMode(value);
        }

        public int getConnPriority() {
            return BluetoothConstants.getConnPriority();
        }

        public void setConnPriority(@IntRange(from = 0, to = 2)
                                            int value) {
            prefs.edit().putInt(CONN_PRIORITY, value).apply();
            BluetoothConstants.setConnPriority(value);
        }

        public int getDistanceLimit() {
            return BluetoothConstants.getDistanceLimit();
        }

        public void setDistanceLimit(int value) {
            prefs.edit().putInt(DISTANCE_LIMIT, value).apply();
            BluetoothConstants.setDistanceLimit(value);
        }

        public int getkCoefficient() {
            return BluetoothConstants.getkCoefficient();
        }

        public void setkCoefficient(int value) {
            prefs.edit().putInt(K_COEFFICIENT, value).apply();
            BluetoothConstants.setkCoefficient(value);
        }

        /**
         * Each value goes through its setter, so prefs and BluetoothConstants stay in step. The
         * defaults are BluetoothConstants' own; the scan timeout's depends on the API level.
         */
        public void resetToDefaults() {
            setMinRssiLevel(BluetoothConstants.MIN_RSSI_LEVEL);
            setUseSweetblue(USE_SWEETBLUE_DEFAULT);
            setUseFieldTest(USE_FIELDTEST_DEFAULT);
            setConnectionTimeout(BluetoothConstants.CONNECTION_TIMEOUT);
            setDiscoveringTimeout(BluetoothConstants.DISCOVERING_TIMEOUT);
            setGateStatusReadAfter(BluetoothConstants.GATE_STATUS_EXPLICIT_READ_AFTER);
            setScanTimeout(BluetoothConstants.getStandardScanTimeoutBasedOnApi());
            setPauseDefault(BluetoothConstants.PAUSE_DEFAULT);
            setPauseConnAuthError(BluetoothConstants.PAUSE_CONN_AUTH_ERROR);
            setPauseTech(BluetoothConstants.PAUSE_AFTER_TECHNICAL_ISSUE);
            setPauseNetwork(BluetoothConstants.PAUSE_AFTER_NETWORK_ISSUE);
            setScanMode(BluetoothConstants.SCAN_MODE);
            setConnPriority(BluetoothConstants.CONN_PRIORITY);
            setDistanceLimit(BluetoothConstants.DEFAULT_DISTANCE_LIMIT);
            setkCoefficient(BluetoothConstants.DEFAULT_K_COEFFICIENT);
        }

        public void init() {
            // Handles each int option the same way. A missing key gets the current
            // BluetoothConstants value saved as its first stored value, and a present key has its
            // saved value pushed into BluetoothConstants. For example, a saved scan timeout of
            // 5000 replaces the live one, while a fresh install saves whatever BluetoothConstants
            // holds. The two boolean flags are skipped because they are read from prefs directly.
            if (!prefs.contains(MIN_RSSI_LEVEL)) {
                prefs.edit().putInt(MIN_RSSI_LEVEL, BluetoothConstants.getMinRssiLevel()).apply();
            } else {
                // The getInt fallback is not reached here, since contains() has just found the
                // key; getInt still throws ClassCastException if the entry was saved with a type
                // other than int.
                BluetoothConstants.setMinRssiLevel(prefs.getInt(MIN_RSSI_LEVEL, BluetoothConstants.getMinRssiLevel()));
            }

            if (!prefs.contains(CONNECTION_TIMEOUT)) {
                prefs.edit().putInt(CONNECTION_TIMEOUT, BluetoothConstants.getConnectionTimeout()).apply();
            } else {
                BluetoothConstants.setConnectionTimeout(prefs.getInt(CONNECTION_TIMEOUT, BluetoothConstants.getConnectionTimeout()));
            }

            if (!prefs.contains(TIMEOUT_DISCOVERING)) {
                prefs.edit().putInt(TIMEOUT_DISCOVERING, BluetoothConstants.getDiscoveringTimeout()).apply();
            } else {
                BluetoothConstants.setDiscoveringTimeout(prefs.getInt(TIMEOUT_DISCOVERING, BluetoothConstants.getDiscoveringTimeout()));
            }

            if (!prefs.contains(GATE_STATUS_READ_AFTER)) {
                prefs.edit().putInt(GATE_STATUS_READ_AFTER, BluetoothConstants.getGateStatusReadAfter()).apply();
            } else {
                BluetoothConstants.setGateStatusReadAfter(prefs.getInt(GATE_STATUS_READ_AFTER, BluetoothConstants.getGateStatusReadAfter()));
            }

            if (!prefs.contains(SCAN_TIMEOUT)) {
                prefs.edit().putInt(SCAN_TIMEOUT, BluetoothConstants.getScanTimeout()).apply();
            } else {
                BluetoothConstants.setScanTimeout(prefs.getInt(SCAN_TIMEOUT, BluetoothConstants.getScanTimeout()));
            }

            if (!prefs.contains(PAUSE_DEFAULT)) {
                prefs.edit().putInt(PAUSE_DEFAULT, BluetoothConstants.getPauseDefault()).apply();
            } else {
                BluetoothConstants.setPauseDefault(prefs.getInt(PAUSE_DEFAULT, BluetoothConstants.getPauseDefault()));
            }

            if (!prefs.contains(PAUSE_CONN_AUTH)) {
                prefs.edit().putInt(PAUSE_CONN_AUTH, BluetoothConstants.getPauseConnAuthError()).apply();
            } else {
                BluetoothConstants.setPauseConnAuthError(prefs.getInt(PAUSE_CONN_AUTH, BluetoothConstants.getPauseConnAuthError()));
            }

            if (!prefs.contains(PAUSE_TECH)) {
                prefs.edit().putInt(PAUSE_TECH, BluetoothConstants.getPauseAfterTechnicalIssue()).apply();
            } else {
                BluetoothConstants.setPauseAfterTechnicalIssue(prefs.getInt(PAUSE_TECH, BluetoothConstants.getPauseAfterTechnicalIssue()));
            }

            if (!prefs.contains(PAUSE_NETWORK)) {
                prefs.edit().putInt(PAUSE_NETWORK, BluetoothConstants.getPauseAfterNetwork()).apply();
            } else {
                BluetoothConstants.setPauseAfterNetwork(prefs.getInt(PAUSE_NETWORK, BluetoothConstants.getPauseAfterNetwork()));
            }

            if (!prefs.contains(SCAN_MODE)) {
                prefs.edit().putInt(SCAN_MODE, BluetoothConstants.getScanMode()).apply();
            } else {
                BluetoothConstants.setScanMode(prefs.getInt(SCAN_MODE, BluetoothConstants.getScanMode()));
            }

            if (!prefs.contains(CONN_PRIORITY)) {
                prefs.edit().putInt(CONN_PRIORITY, BluetoothConstants.getConnPriority()).apply();
            } else {
                BluetoothConstants.setConnPriority(prefs.getInt(CONN_PRIORITY, BluetoothConstants.getConnPriority()));
            }

            if (!prefs.contains(DISTANCE_LIMIT)) {
                prefs.edit().putInt(DISTANCE_LIMIT, BluetoothConstants.getDistanceLimit()).apply();
            } else {
                BluetoothConstants.setDistanceLimit(prefs.getInt(DISTANCE_LIMIT, BluetoothConstants.getDistanceLimit()));
            }

            if (!prefs.contains(K_COEFFICIENT)) {
                prefs.edit().putInt(K_COEFFICIENT, BluetoothConstants.getkCoefficient()).apply();
            } else {
                BluetoothConstants.setkCoefficient(prefs.getInt(K_COEFFICIENT, BluetoothConstants.getkCoefficient()));
            }

        }

        public String printBlePrefs() {
            // Builds a multi-line dump of the live BLE values, one "Name = value" line each, ended
            // with the platform line separator and read through the getters, so from
            // BluetoothConstants.
            final StringBuilder data = new StringBuilder();
            data.append("Min RSSI = ").append(getMinRssiLevel()).append(System.lineSeparator());
            data.append("Connection Timeout = ").append(getConnectionTimeout()).append(System.lineSeparator());
            data.append("Notification Read Timeout = ").append(getGateStatusReadAfter()).append(System.lineSeparator());
            data.append("Scan Timeout = ").append(getScanTimeout()).append(System.lineSeparator());
            data.append("Pause Default = ").append(getPauseDefault()).append(System.lineSeparator());
            data.append("Pause Conn Auth Error = ").append(getPauseConnAuthError()).append(System.lineSeparator());
            data.append("Pause Tech Issue = ").append(getPauseTech()).append(System.lineSeparator());
            data.append("Pause Network = ").append(getPauseNetwork()).append(System.lineSeparator());
            data.append("Scan Mode = ").append(getScanMode()).append(System.lineSeparator());
            data.append("Connection Priority = ").append(getConnPriority()).append(System.lineSeparator());
            data.append("Distance Limit = ").append(getDistanceLimit()).append(System.lineSeparator());
            data.append("K Coefficient = ").append(getkCoefficient()).append(System.lineSeparator());
            return data.toString();
        }
    }

}
