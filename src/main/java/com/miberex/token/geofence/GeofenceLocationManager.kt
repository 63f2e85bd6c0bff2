/*
 * Follows the device's position through the fused location provider, keeps a set of parking
 * receivers near that position, and starts or stops BLE scanning depending on whether any of them
 * is close. A single instance exists: initWith builds it once from the application context, and
 * getInstance throws until then. After start, each fix goes through onLocationResult, which caches
 * it, passes it to the registered listeners and calls updateGeofences. updateGeofences downloads
 * receivers again only after 250 m of movement, diffs them against the registered set, and lets
 * updateServiceState pick scan or no scan. Connectivity changes pause or resume updates, and
 * Bluetooth state changes call stop or start.
 */
package com.miberex.token.geofence

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.media.RingtoneManager
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Log

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.miberex.token.R
import com.miberex.token.activities.HomeActivity_
import com.miberex.token.bluetooth.BluetoothManager
import com.miberex.token.bluetooth.BluetoothManagerContract
import com.miberex.token.bluetooth.bleService.BleService
import com.miberex.token.bluetooth.bleService.BluetoothStateReceiver
import com.miberex.token.fragments.dialog.AppAlertDialog
import com.miberex.token.parkings.ParkingsManager
import com.miberex.token.parkings.ParkingsManagerContract
import com.miberex.token.util.NotificationManagerHelper
import com.miberex.token.util.Prefs
import com.miberex.token.util.ToastUtils
import com.miberex.token.util.connectivity.NetworkChangesAggregator
import com.miberex.token.util.connectivity.NetworkChangesAggregatorImpl
import com.miberex.token.volley.model.Receiver

import java.util.HashSet

class GeofenceLocationManager private constructor(private val context: Context) : LocationCallback(), GeofenceManagerContract,
    NetworkChangesAggregator.Listener, BluetoothStateReceiver.BluetoothStateListener {

    companion object {

        private val TAG: String = GeofenceLocationManager::class.java.simpleName

        // Constants
        private const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10000
        /**
         * Half the 10000 ms interval, so 5000 ms is the fastest rate at which fixes are delivered.
         */
        private const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2
        private const val GEOFENCE_RADIUS_IN_METERS = 250
        /**
         * One day, 86,400,000 ms; the two lines below are five minutes (300,000 ms) and five
         * seconds (5,000 ms).
         */
        private const val EXPIRATION_DURATION_MS = 1000 * 60 * 60 * 24
        private const val LOITERING_DELAY_MS = 1000 * 60 * 5
        private const val NOTIFICATION_RESPONSIVENESS = 1000 * 5
        private const val RECEIVERS_RADIUS_IN_METERS = 2500
        private const val DISTANCE_LAG_IN_METERS = 10
        /**
         * Declared after DISTANCE_LAG_IN_METERS, which it reads; this gives 10f metres.
         */
        private const val SMALLEST_DISPLACEMENT_METERS = DISTANCE_LAG_IN_METERS.toFloat()
        private const val NOTIFICATION_ID = 100000

        /**
         * The lint warning is suppressed because initWith stores only the application context,
         * never an Activity.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: GeofenceLocationManager? = null

        /**
         * Later calls are ignored, so the first context passed wins for the life of the process.
         */
        fun initWith(context: Context) {
            if (instance == null) {
                instance = GeofenceLocationManager(context.applicationContext)
                Log.d(TAG, "Initialized with context.")
            } else {
                Log.d(TAG, "Already initialized with context.")
            }
        }

        /**
         * Callers must run initWith first, or this throws a RuntimeException.
         */
        fun getInstance(): GeofenceManagerContract =
            instance ?: throw RuntimeException("No instance created. Forgot to call initWith()?")

        fun getLocationClientInstance(): LocationManagerClient = getInstance() as LocationManagerClient

    }

    // Members
    private val listeners = HashSet<LocationManagerClient.LocationManagerListener>(2)
    private var isStarted = false

    // Data
    private var currentLocation: Location? = null

    // Receiver
    private val parkingsManager: ParkingsManagerContract = ParkingsManager(context)

    /**
     * Membership, and the list differences in onReceiversDownloaded, rely on Receiver's equals and
     * hashCode.
     */
    private val registeredGeofences = HashSet<Receiver>(10, 1.0f)
    /**
     * Point where receivers were last downloaded; null forces a download on the next usable fix,
     * and clearGeofences resets it.
     */
    private var geofencesUpdatedLocation: Location? = null

    /**
     * Read and written only inside synchronized(this), so concurrent increments and decrements are
     * not lost.
     */
    private var enteredParkingsCounter: Int = 0

    /**
     * Runs once per instance, so Bluetooth state changes reach onBluetoothAvailable and
     * onBluetoothUnavailable from creation on, before start is ever called.
     */
    init {
        BluetoothManager.getInstance().addBluetoothStateListener(this)
    }

    /**
     * High accuracy every 10 s, at most every 5 s, and only after the device has moved at least 10
     * m.
     */
    private fun getLocationRequest(): LocationRequest {
        val locationRequest = LocationRequest()
        locationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        locationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.smallestDisplacement = SMALLEST_DISPLACEMENT_METERS
        return locationRequest
    }

    /**
     * Offline, a start only attaches the connectivity listener, so updates start when the network
     * returns; a revoked permission is acted on only online.
     */
    override fun start() {
        val hasLocationPermission = isLocationPermissionGranted()

        if (NetworkChangesAggregatorImpl.getInstance().isConnected) {
            // A repeated start while already started with permission does nothing, so the network
            // listener is added only once.
            if (!isStarted && hasLocationPermission) {
                isStarted = true
                NetworkChangesAggregatorImpl.getInstance().addListener(this)
                startUpdates()

            } else if (isStarted && !hasLocationPermission) {
                stop()
            }
        } else if (!isStarted && hasLocationPermission) {
            isStarted = true
            NetworkChangesAggregatorImpl.getInstance().addListener(this)
        }

    }

    override fun stop() {
        // The guard makes a second stop a no-op; stopUpdates also clears the receiver set, so a
        // later start downloads it again.
        if (isStarted) {
            isStarted = false
            NetworkChangesAggregatorImpl.getInstance().removeListener(this)
            stopUpdates()
        }
    }

    /**
     * False when stopped, even if the network is up.
     */
    override fun isConnected(): Boolean =
        isStarted && NetworkChangesAggregatorImpl.getInstance().isConnected

    /**
     * A listener already in the set is not added twice, but it still gets the immediate callback.
     */
    override fun addLocationListener(listener: LocationManagerClient.LocationManagerListener) {
        listeners.add(listener)

        if (isStarted) {
            // The value passed may be null if no fix is cached and the last-location task has not
            // succeeded.
            listener.onLocationChanged(getCurrentLocation())
        }
    }

    override fun removeLocationListener(listener: LocationManagerClient.LocationManagerListener) {
        listeners.remove(listener)
    }

    @SuppressLint("MissingPermission")
    override fun getCurrentLocation(): Location? {
        // The cache is reused only while started and filled by callbacks; otherwise the fused
        // provider's last known location is read again, once its task has succeeded (a task still
        // running or failed throws on getResult, and the cache is kept).
        if (isLocationPermissionGranted() && (!isStarted || currentLocation == null)) {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            val result: Task<Location> = fusedLocationClient.lastLocation
            if (result.isSuccessful) currentLocation = result.result
        }
        return currentLocation
    }

    /**
     * Locked on this, the same monitor as the decrease and the check below.
     */
    override fun increaseEnteredParkings(value: Int) {
        synchronized(this) {
            enteredParkingsCounter += value
        }
    }

    override fun decreaseEnteredParkings(value: Int) {
        synchronized(this) {
            enteredParkingsCounter -= value
            // Floors the counter at zero, so a decrease larger than the count (e.g. 1 minus 3)
            // leaves 0, not -2.
            if (enteredParkingsCounter < 0) enteredParkingsCounter = 0
        }
    }

    override fun hasNoParkingsInRange(): Boolean = synchronized(this) {
        enteredParkingsCounter == 0
    }

    /**
     * Only fine location is checked; coarse permission alone counts as not granted.
     */
    private fun isLocationPermissionGranted(): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun startUpdates() {
        startLocationUpdates()
    }

    /**
     * Clearing first means a later startUpdates treats the next fix as a fresh area and downloads
     * receivers again.
     */
    private fun stopUpdates() {
        clearGeofences()
        stopLocationUpdates()
    }

    private fun triggerLocationChangedEvent(location: Location) {
        if (listeners.size > 0) {
            for (listener in listeners) {
                listener.onLocationChanged(location)
            }
        }
    }

    // Location callback

    override fun onLocationResult(locationResult: LocationResult?) {
        // A null result is ignored; lastLocation is the newest fix in the batch, and it is cached
        // before listeners run so getCurrentLocation inside a listener returns it.
        locationResult?.let {
            val location = locationResult.lastLocation
            Log.d(TAG, "Location changed: $location")
            currentLocation = location
            triggerLocationChangedEvent(location)
            updateGeofences(location)
        }
    }

    // Geofences

    private fun updateGeofences(location: Location?) {

        // No receiver work happens while logged out, stopped or offline; the fix is still cached
        // and passed to listeners.
        if (Prefs.getInstance().isLogged() && isConnected() && location != null) {
            // Example: a fix 240 m from the last download point reuses the current set, while one
            // 250 m or more away triggers a new download.
            if (geofencesUpdatedLocation == null || geofencesUpdatedLocation!!.distanceTo(location) >= GEOFENCE_RADIUS_IN_METERS) {

                // Set before the request goes out, so fixes arriving during the download compare
                // against this point and do not start duplicate downloads.
                geofencesUpdatedLocation = location

                // Receivers are requested within 2500 m, ten times the 250 m refresh distance, so
                // the set still covers the user until the next download.
                parkingsManager.getReceivers(geofencesUpdatedLocation, RECEIVERS_RADIUS_IN_METERS,
                        ParkingsManager.MAX_PARKINGS_IN_ONE_REQUEST, false, object : ParkingsManagerContract.ReceiversListener {

                    override fun onReceiversDownloaded(receivers: Collection<Receiver>) {

                        // The set is copied first so both differences are taken against the same
                        // old contents. Example: old {A, B}, downloaded {B, C} removes A and adds
                        // C.
                        val oldGeofences: List<Receiver> = registeredGeofences.toList()
                        val geofencesToRemove = oldGeofences - receivers
                        if (geofencesToRemove.isNotEmpty()) {
                            removeGeofences(geofencesToRemove)
                        }

                        val geofencesToAdd = receivers - oldGeofences
                        if (geofencesToAdd.isNotEmpty()) {
                            addGeofences(geofencesToAdd)
                        }

                        // Uses the fix that triggered the download, captured by the closure, not
                        // any newer fix that arrived meanwhile.
                        updateServiceState(location)
                    }
                })
            } else {
                updateServiceState(location)
            }
        }
    }

    /**
     * Called on every usable fix, so scanning is started or stopped again on each one.
     */
    private fun updateServiceState(location: Location) {

        // Checking if there are parkings in range
        val parkingsInRange = mutableListOf<Receiver>()

        // One copy of the fix is reused as a probe, with only its latitude and longitude
        // overwritten for each receiver.
        val parkingLocation = Location(location)
        for (parking in registeredGeofences) {
            parkingLocation.latitude = parking.location.lat
            parkingLocation.longitude = parking.location.lng
            // The threshold is 250 + 10 = 260 m; a receiver 255 m away counts as in range.
            if (parkingLocation.distanceTo(location) <= GEOFENCE_RADIUS_IN_METERS + DISTANCE_LAG_IN_METERS) {
                parkingsInRange.add(parking)
            }
        }


        if (parkingsInRange.isNotEmpty()) {
            // There are parkings in range
            // Enabling bluetooth if it is disabled, then starting scan
            val bluetoothManager: BluetoothManagerContract = BluetoothManager.getInstance()
            // The notification is sent only when Bluetooth was off, so fixes while it is already
            // on raise none.
            if (!bluetoothManager.isBluetoothEnabled()) {
                Log.d(TAG, "Triggered Ble enabling logic.")
                bluetoothManager.enableBluetooth(true)

                sendBleEnabledNotification()
            }

            Log.d(TAG, "There are parkings in range: " + parkingsInRange.joinToString { it.name } + ", starting scan.")
            BleService.startScan(context)

        } else {
            Log.d(TAG, "There are no parkings in range, stopping scan.")
            BleService.stopScan(context)
        }

    }

    /**
     * Nothing is shown if NotificationManagerHelper.instance is null.
     */
    private fun sendBleEnabledNotification() {

        val intent = HomeActivity_.intent(context).get()

        // NOTIFICATION_ID also serves as request code; FLAG_UPDATE_CURRENT updates the extras of
        // an existing matching PendingIntent.
        val contentIntent = PendingIntent.getActivity(
                context,
                NOTIFICATION_ID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val manager = NotificationManagerHelper.instance

        manager?.let {
            val builder = it.getBuilderWithDefaults(
                    title = context.getString(R.string.notif_title_bluetooth_enabled_due_to_geofence),
                    message = context.getString(R.string.notif_bluetooth_enabled_due_to_geofence)
            )

            builder
                    .setSmallIcon(R.drawable.ic_manual_opening)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notif_bluetooth_enabled_due_to_geofence)))
                    .setSound(soundUri)
                    .setOnlyAlertOnce(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(contentIntent)

            // The fixed id replaces any earlier one of these notifications, and setOnlyAlertOnce
            // keeps the replacement from sounding again.
            it.notify(NOTIFICATION_ID, builder)
        }
    }

    private fun addGeofences(geoFences: List<Receiver>) {
        registeredGeofences.addAll(geoFences)
    }

    private fun removeGeofences(geoFences: List<Receiver>) {
        registeredGeofences.removeAll(geoFences)
    }

    private fun clearGeofences() {
        geofencesUpdatedLocation = null
        registeredGeofences.clear()
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Without fine location permission no request is made and no error is raised, while
        // isStarted stays true.
        if (isLocationPermissionGranted()) {
            val fusedLocationProviderClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
            fusedLocationProviderClient.requestLocationUpdates(getLocationRequest(), this, null)
        }
    }

    private fun stopLocationUpdates() {
        val fusedLocationProviderClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        // Removal is keyed on this callback object, the same one passed to requestLocationUpdates.
        fusedLocationProviderClient.removeLocationUpdates(this)
    }

    /**
     * True if either the GPS or the network provider is on.
     */
    override fun isGeolocationEnabled(): Boolean {

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * The context parameter shadows the field, so the dialog and the settings screen use the
     * caller's context.
     */
    override fun askToEnableGeolocation(context: Context, listener: LocationEnableListener) {

        AppAlertDialog.getBuilderWithDefaults(context, context.getString(R.string.enable_location_ble_desc))
            .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { dialog, _ ->

                dialog.dismiss()

                val enableLocationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                try {
                    context.startActivity(enableLocationIntent)
                } catch (e: ActivityNotFoundException) {
                    ToastUtils.show(context, R.string.error_no_activity_found)
                } finally {
                    // In finally, so the listener gets true even when no settings activity exists
                    // and only the toast is shown.
                    listener.onLocationEnableAsked(true)
                }

            })
            .setNegativeButton(R.string.no, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()

                listener.onLocationEnableAsked(false)
            }).create().show()

    }

    /**
     * Ignored until start has run; going offline drops the receiver set and updates, coming back
     * online requests updates again.
     */
    override fun onConnectivityChanged(isConnected: Boolean) {
        if (isStarted) {
            if (isConnected) {
                startUpdates()
            } else {
                stopUpdates()
            }
        }
    }

    /**
     * Location monitoring runs only while Bluetooth is unavailable: availability calls stop, and
     * unavailability below calls start.
     */
    override fun onBluetoothAvailable() {
        // Stopping geofence receivers monitoring
        stop()
    }

    override fun onBluetoothUnavailable() {
        start()
    }
}
