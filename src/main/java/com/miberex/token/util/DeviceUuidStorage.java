/*
 * Keeps a per-account device UUID in SharedPreferences and in a shared in-memory map. Helpers copy
 * that map to and from an encrypted CSV file in an app-named folder on external storage. Each row
 * holds the encrypted account, UUID and device model, and is read back only when the model matches
 * this device. Reading goes through setDeviceUuidForAccount, so accepted rows reach both stores,
 * while writing rebuilds the file from the map alone.
 */
package com.miberex.token.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.miberex.token.App;
import com.miberex.token.R;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import se.simbio.encryption.Encryption;

public class DeviceUuidStorage {
    private static final String TAG = "DeviceUuidStorage";

    /**
     * Prefix of every preference key; the account id is appended, so account "42" is stored under
     * "userKey42".
     */
    private static final String USER_KEY = "userKey";
    private static final String ADD_SALT = "<salt>";
    private static final String USER_DEVICE_FILE_NAME_TEMPLATE = "app_storage.dat";
    /**
     * A CSV row must have exactly this many fields (account, UUID, model) to be read; shorter or
     * longer rows are skipped.
     */
    private static final int USER_DEVICE_TUPLE_LENGTH = 3;
    /**
     * Account-to-UUID map shared by all methods; setDeviceUuidForAccount and readDataFromPrefs
     * fill it and writeDataToFile serializes it.
     */
    private static final Map<String, String> userDeviceData = new HashMap<>(10, 1f);
    private static SharedPreferences prefs = Prefs.getInstance().getPreferencesRaw();
    private static File fileData;
    private static File externalAppDir;
    private static String fileName;

    @SuppressLint("HardwareIds")
    @Nullable
    public static String getHardwareId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Nullable
    public static String getDeviceUuidByAccount(String account) {
        // A null account short-circuits to null without touching preferences; an unknown account
        // also yields null.
        return account != null ? prefs.getString(USER_KEY + account, null) : null;
    }

    public static void setDeviceUuidForAccount(@NonNull String account, @NonNull String uuid) {
        String userKey = USER_KEY + account;
        // apply() commits to disk asynchronously, while the map below is updated at once, so
        // in-process readers see both agree.
        prefs.edit().putString(userKey, uuid).apply();
        userDeviceData.put(account, uuid);
    }

    public static void syncData() {
    }

    private static void readDataFromPrefs() {
        Map<String, ?> prefsData = prefs.getAll();
        for (Map.Entry<String, ?> entry : prefsData.entrySet()) {
            // Any key containing the prefix counts, and replace strips every occurrence, so
            // "userKey42" gives account "42"; the cast assumes such values are strings.
            if (entry.getKey().contains(USER_KEY)) {
                String userId = entry.getKey().replace(USER_KEY, "");
                String uuid = ((String) entry.getValue());
                userDeviceData.put(userId, uuid);
            }
        }
    }

    private static void readDataFromFile() {
        if (externalStorageIsAvailable()) {
            prepareDirAndFile();
            if (fileData.exists()) {
                readUserData(fileData);
            }
        } else {
            Log.w(TAG, "External storage is not available");
        }
    }

    private static void readUserData(@NonNull File file) {
        CSVReader reader = null;

        try {
            reader = new CSVReader(new FileReader(file));
            // Uses the same key, salt and IV array as writeDataToFile, which is what lets rows
            // written there be decrypted here.
            Encryption helper = Encryption.getDefault(USER_KEY, ADD_SALT, new byte[16]);

            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                if (nextLine.length == USER_DEVICE_TUPLE_LENGTH) {
                    // nextLine[] is an array of values from the line
                    String userId = helper.decryptOrNull(nextLine[0]);
                    String deviceUuid = helper.decryptOrNull(nextLine[1]);
                    String deviceModel = helper.decryptOrNull(nextLine[2]);

                    // A row whose model is empty, undecryptable or from another model is ignored,
                    // so a file from a different device model contributes nothing.
                    if (!TextUtils.isEmpty(deviceModel) && EnvironmentUtils.getModel().equals(deviceModel)) {
                        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(deviceUuid)) {
                            // Goes through the public setter so the row is persisted to
                            // preferences as well as the map.
                            setDeviceUuidForAccount(userId, deviceUuid);
                        }
                    }
                    Log.d(TAG, "Read user id = " + userId + ", uuid = " + deviceUuid);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void writeDataToFile() {
        if (externalStorageIsAvailable()) {
            prepareDirAndFile();
            try {
                // the file is recreated; both sides of the condition are always evaluated
                boolean recreated = fileData.exists() && fileData.delete();
                if (recreated | fileData.createNewFile()) {
                    // Inside this branch the file has just been created empty, so appending leaves
                    // it holding exactly the current map contents.
                    FileWriter fileWriter = new FileWriter(fileData, true);
                    CSVWriter writer = new CSVWriter(fileWriter);

                    Encryption helper = Encryption.getDefault(USER_KEY, ADD_SALT, new byte[16]);

                    String deviceModel = helper.encryptOrNull(EnvironmentUtils.getModel());
                    for (Map.Entry<String, String> entryUserDeviceData : userDeviceData.entrySet()) {
                        String[] entry = new String[]{
                                helper.encryptOrNull(entryUserDeviceData.getKey()),
                                helper.encryptOrNull(entryUserDeviceData.getValue()),
                                deviceModel
                        };
                        writer.writeNext(entry);
                    }

                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "External storage is not available");
        }
    }

    /* Checks if external storage is available for read and write */
    private static boolean externalStorageIsAvailable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount is rejected too, as the same check guards
        // writing.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    private static void prepareDirAndFile() {
        if (externalAppDir == null) {
            String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            externalAppDir = new File(externalDir + File.separator + App.getApp().getString(R.string.app_name));
            if (!externalAppDir.exists()) {
                // A failed mkdirs is only logged; later access to the file then fails with an
                // IOException, which the callers print.
                if (!externalAppDir.mkdirs()) {
                    Log.d(TAG, "Dir was not created: " + externalAppDir.toString());
                }
            }
        }
        if (fileData == null) {
            // fileName comes from chooseFileName; whatever it holds at the first call is baked
            // into the cached path.
            String filePath = externalAppDir.getAbsolutePath() + File.separator + fileName;
            fileData = new File(filePath);
        }
    }

    private static void chooseFileName() {
        // Switches on the build's environment constant and prefixes the template with that name's
        // first letter; for LIVE this gives "l" + "app_storage.dat" = "lapp_storage.dat", so each
        // environment gets its own file.
        switch (ConfigUtils.LIVE) {
            case ConfigUtils.DEV: {
                fileName = ConfigUtils.DEV.charAt(0) + USER_DEVICE_FILE_NAME_TEMPLATE;
                break;
            }
            case ConfigUtils.QA: {
                fileName = ConfigUtils.QA.charAt(0) + USER_DEVICE_FILE_NAME_TEMPLATE;
                break;
            }
            case ConfigUtils.STAGING: {
                fileName = ConfigUtils.STAGING.charAt(0) + USER_DEVICE_FILE_NAME_TEMPLATE;
                break;
            }
            case ConfigUtils.LIVE: {
                fileName = ConfigUtils.LIVE.charAt(0) + USER_DEVICE_FILE_NAME_TEMPLATE;
                break;
            }
            default:
                break;
        }
    }
}
