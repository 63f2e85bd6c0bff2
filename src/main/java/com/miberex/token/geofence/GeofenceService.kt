/*
 * Handles geofence transition events in an IntentService, so onHandleIntent runs on a worker
 * thread, one intent at a time. An error event is logged and dropped. Otherwise the transition and
 * the triggering request ids are logged. On an enter, Bluetooth is turned on if it is off (with a
 * notification saying so), the number of triggering geofences is added to the shared
 * GeofenceLocationManager count, and the BLE scan starts. On an exit, that number is subtracted
 * and the scan stops only when the manager reports no parkings in range, so stopping depends on
 * the count seeing every enter and exit.
 */
package com.miberex.token.geofence

import android.app.IntentService
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER
import com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT
import com.google.android.gms.location.GeofencingEvent
import com.miberex.token.R
import com.miberex.token.activities.HomeActivity_
import com.miberex.token.bluetooth.BluetoothManager
import com.miberex.token.bluetooth.bleService.BleService
import com.miberex.token.util.NotificationManagerHelper

class GeofenceService : IntentService(TAG) {

    override fun onHandleIntent(intent: Intent?) {
        val event = GeofencingEvent.fromIntent(intent)
        // An error event carries no usable transition or geofence list, so the method returns
        // before reading either.
        if (event.hasError()) {
            val errorMessage = GeofenceErrorMessages.getErrorString(this, event.errorCode)
            Log.e(TAG, errorMessage)
            return
        }

        val transition = event.geofenceTransition
        val triggeringGeofences = event.triggeringGeofences
        val transitionDetails = getGeofenceTransitionDetails(transition, triggeringGeofences)
        Log.i(TAG, transitionDetails)

        val geofenceLocationManager = GeofenceLocationManager.getInstance()
        when(transition) {
            GEOFENCE_TRANSITION_ENTER -> {
                val bluetoothManager = BluetoothManager.getInstance()
                if (!bluetoothManager.isBluetoothEnabled) {
                    Log.d(TAG, "Triggered Ble enabling logic.")
                    bluetoothManager.enableBluetooth(true)
                    // The notification is posted only when this branch has just enabled Bluetooth,
                    // to tell the user why it turned on.
                    sendNotification()
                }
                // Adds one per triggering geofence. For example, two overlapping zones entered in
                // one event add 2, and the exit branch subtracts the same way.
                geofenceLocationManager.increaseEnteredParkings(event.triggeringGeofences.size)
                Log.d(TAG, "Entering parking zone, starting scan.")
                // The scan is started on every enter, whether or not Bluetooth was already on.
                BleService.startScan(this)
            }

            GEOFENCE_TRANSITION_EXIT -> {
                Log.d(TAG, "Leaving parking zone, stopping scan.")
                geofenceLocationManager.decreaseEnteredParkings(event.triggeringGeofences.size)
                // The scan stops only when hasNoParkingsInRange() is true after the decrement, so
                // leaving one zone while the manager still counts another keeps scanning.
                if (geofenceLocationManager.hasNoParkingsInRange()) {
                    BleService.stopScan(this)
                }
            }

            else -> return
        }

    }

    /**
     * Builds the log line from the localized transition label and the comma-joined request ids.
     * For example, ids A and B give "<label>: A, B".
     */
    private fun getGeofenceTransitionDetails(transition: Int, triggeringGeofences: List<Geofence>) : String {
        val transitionString = getTransitionString(transition)
        val triggeringGeofencesIdsList = triggeringGeofences.map(Geofence::getRequestId)
        val triggeringGeofencesIdsString = TextUtils.join(", ", triggeringGeofencesIdsList)
        return "$transitionString: $triggeringGeofencesIdsString"
    }

    /**
     * Any transition other than enter or exit, such as dwell, maps to the unknown-transition
     * string.
     */
    private fun getTransitionString(transitionType: Int): String {
        return when (transitionType) {
            GEOFENCE_TRANSITION_ENTER -> getString(R.string.geofence_transition_entered)
            GEOFENCE_TRANSITION_EXIT -> getString(R.string.geofence_transition_exited)
            else -> getString(R.string.unknown_geofence_transition)
        }
    }

    /**
     * Nothing is shown when NotificationManagerHelper.instance is null.
     */
    private fun sendNotification() {
        val notificationIntent = HomeActivity_.intent(this).get()
        // FLAG_UPDATE_CURRENT with the fixed request code reuses one PendingIntent, replacing its
        // extras with those of the new intent.
        val notificationPendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationManager = NotificationManagerHelper.instance
        if (notificationManager != null) {
            val builder = notificationManager.getBuilderWithDefaults(getString(R.string.notif_title_bluetooth_enabled_due_to_geofence), getString(R.string.notif_bluetooth_enabled_due_to_geofence))
                    .setSmallIcon(R.drawable.ic_manual_opening)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.notif_bluetooth_enabled_due_to_geofence)))
                    .setSound(defaultSoundUri)
                    .setOnlyAlertOnce(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(notificationPendingIntent)

            // The fixed id makes each call replace any earlier notification of this kind, and
            // setOnlyAlertOnce keeps the sound from repeating on the replacement.
            notificationManager.notify(NOTIFICATION_ID, builder)
        }
    }

    companion object {
        private val TAG = GeofenceService::class.java.simpleName
        /**
         * Serves as both the PendingIntent request code and the notification id.
         */
        private val NOTIFICATION_ID = 100000
    }
}
