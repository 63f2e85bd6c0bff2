/*
 * Manages a Bluetooth LE link to a gate peripheral through the Nordic BleManager, and runs LE
 * scans both for gates and for nearby devices advertising a fixed service UUID. A caller normally
 * finds a gate with searchForGate, connects with connectToTheGate, and then calls authenticate
 * once services are discovered. isRequiredServiceSupported caches the command and response
 * characteristics, and the disconnect callback clears them again. authenticate uses
 * traceGateResponse to enable notifications on the response characteristic before it writes the
 * command, and the first notification is decoded into a GateStatus by
 * handleResponseCharacteristic. A single main-looper handler delivers listener callbacks and runs
 * every timeout watchdog, with delays read from Prefs or the search strategy.
 */
package com.miberex.token.bluetooth.nordic.interaction

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log

import com.miberex.token.R
import com.miberex.token.bluetooth.BluetoothConstants
import com.miberex.token.bluetooth.BluetoothServices
import com.miberex.token.bluetooth.BluetoothUtils
import com.miberex.token.bluetooth.common.AuthListener
import com.miberex.token.bluetooth.common.Enums
import com.miberex.token.bluetooth.common.ErrorListener
import com.miberex.token.bluetooth.common.GateStatusListener
import com.miberex.token.bluetooth.interaction.search_strategy.LogInterface
import com.miberex.token.bluetooth.nordic.interaction.searchstrategy.SearchStrategy
import com.miberex.token.util.Prefs

import java.util.UUID

import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.BleManagerCallbacks
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

/**
 * Passes BleManagerCallbacks with no fixed implementation; the real callbacks are installed per
 * attempt by setGattCallbacks in connectToTheGate.
 */
class GateDeviceModule(context: Context) : BleManager<BleManagerCallbacks>(context) {

    /**
     * Set only during service discovery, when the barrier service has both characteristics, and
     * reset to null on disconnect; authenticate and traceGateResponse do nothing useful while
     * these are null.
     */
    private var gateAuthCharacteristic: BluetoothGattCharacteristic? = null
    private var gateResponseCharacteristic: BluetoothGattCharacteristic? = null

    val TAG: String = GateDeviceModule::class.java.simpleName

    /**
     * Posting to this handler moves listener calls onto the main thread, and its removeCallbacks
     * cancels the watchdog runnables posted by the methods below.
     */
    val uiHandler: Handler by lazy { Handler(Looper.getMainLooper()) }


    override fun getGattCallback(): BleManagerGattCallback {
        return object : BleManagerGattCallback() {
            override fun onDeviceDisconnected() {
                gateAuthCharacteristic = null
                gateResponseCharacteristic = null
            }

            /**
             * Returns true only when the service and both characteristics are present; a false
             * result makes the Nordic library treat the device as unsupported, which
             * StandardBleCallbacks turns into onError.
             */
            override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
                val service = gatt.getService(BluetoothServices.BarrierControl.SERVICE_UUID)
                return if (service != null) {
                    gateAuthCharacteristic = service.getCharacteristic(BluetoothServices.BarrierControl.COMMAND)
                    gateResponseCharacteristic = service.getCharacteristic(BluetoothServices.BarrierControl.RESPONSE)
                    gateAuthCharacteristic != null && gateResponseCharacteristic != null
                } else false
            }
        }
    }

    /**
     * Checks only that a device object was given and the manager is connected; it does not compare
     * the argument with the connected device.
     */
    fun deviceIsReady(device: BluetoothDevice?): Boolean {
        return device != null && isConnected
    }

    /**
     * On failure the error reaches the listener later on the main thread, while the caller gets
     * false at once and should stop.
     */
    fun okToProceed(device: BluetoothDevice, errorMsg: String, listener: ErrorListener): Boolean {
        if (deviceIsReady(device)) {
            return true
        }
        BaseModule.uiHandler.post { listener.onError(errorMsg) }
        return false
    }


    /**
     * Scans with no filters and lets the strategy judge each result; the returned callback lets
     * the caller stop the scan early, and the strategy's defaultScanTimeout bounds how long it
     * runs.
     */
    fun searchForGate(scanner: BluetoothLeScannerCompat, searchStrategy: SearchStrategy, listener: SearchListener): ScanCallback {
        Log.d(TAG, "Searching for devices...")

        // Declared lateinit because scanStopper refers to the callback before it is assigned; the
        // stopper only runs after the delay, by which time the assignment has happened.
        lateinit var callback: ScanCallback

        // Runs when the timeout expires without a pick: stops the scan, frees the strategy and
        // reports that no device was found.
        val scanStopper = Runnable {
            scanner.stopScan(callback)
            searchStrategy.release()
            listener.onNoDeviceFound()
        }

        callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                result.device ?: return

                val deviceFound = searchStrategy.checkDeviceFound(result)

                // For strategies that are not single-device scans, results only feed
                // checkDeviceFound, and the scan ends through scanStopper.
                if (searchStrategy.isSingleDeviceScan) {
                    if (deviceFound) {
                        val pickedResult = searchStrategy.pickTheMostSuitable(object : LogInterface {
                            override fun log(message: String, isError: Boolean) {
                                listener.onLogInfo(message, isError)
                            }
                        })
                        // Cancelling the stopper first keeps onNoDeviceFound from following a
                        // successful pick; if the pick is null the stopper stays pending and fires
                        // at the timeout.
                        if (pickedResult != null) {
                            uiHandler.removeCallbacks(scanStopper)
                            uiHandler.post { listener.onSearchCompleted(pickedResult) }
                            searchStrategy.release()
                        }
                        // The scan stops once checkDeviceFound reports a match, whether or not a
                        // suitable result was picked.
                        scanner.stopScan(this)
                    }
                }
            }

            // Cancels the timeout so a failed scan does not also report onNoDeviceFound; the error
            // is delivered on the scanner's callback thread, not posted.
            override fun onScanFailed(errorCode: Int) {
                uiHandler.removeCallbacks(scanStopper)
                listener.onError("Scanning error: $errorCode")
                searchStrategy.release()
            }
        }

        val settings = ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build()

        // An empty filter list matches every advertisement, leaving all selection to the search
        // strategy.
        scanner.startScan(arrayListOf(), settings, callback)
        // The strategy's timeout is used as milliseconds.
        uiHandler.postDelayed(scanStopper, searchStrategy.defaultScanTimeout.toLong())

        return callback
    }


    interface SearchListener : ErrorListener {
        fun onLogInfo(message: String, isError: Boolean)
        fun onSearchCompleted(device: ScanResult)
        fun onNoDeviceFound()
    }

    /**
     * Unlike searchForGate this scan has no timeout; it runs until stopSearchForAnotherUsers is
     * called with the returned callback.
     */
    fun searchForAnotherUsers(scanner: BluetoothLeScannerCompat, listener: NearbyUsersSearchListener): ScanCallback {
        Log.d(TAG, "Searching for nearby user devices...")

        val uuid = UUID.fromString(BluetoothConstants.DEVICE_ADVERTISING_UUID)
        // Maps device address to the time it was last reported; entries are overwritten but never
        // removed while the scan lasts.
        val known = HashMap<String, Long>(20)
        val settingsBuilder = ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setReportDelay(0)
        // Android delivers a result when it matches any filter in the list, so a device qualifies
        // by the service UUID or by the advertised name.
        val filters = ArrayList<ScanFilter>(2)

        // filter by service UUID
        filters.add(ScanFilter.Builder().setServiceUuid(ParcelUuid(uuid)).build())

        // filter for iOS
        filters.add(ScanFilter.Builder().setDeviceName("iOS Mobi").build())

        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                result.device ?: return
                // report each device at most once per 2500 ms (too many callbacks)
                result.device.address.let {
                    // Worked example: first seen at 1000 ms, so it is stored and reported; at 3000
                    // ms the gap is 2000, under 2500, so it is dropped without updating the time;
                    // at 3600 ms the gap is 2600, so it is reported and 3600 is stored.
                    val now = System.currentTimeMillis()
                    if (!known.containsKey(it)) {
                        known[it] = now
                    } else {
                        val last = known[it] ?: 0L
                        if (now - last < 2500) {
                            // ignore
                            return
                        } else {
                            known[it] = now
                        }
                    }
                }
                // Results without raw advertising bytes are dropped; the others reach the listener
                // with their RSSI on the scanner's callback thread.
                if (result.scanRecord == null || result.scanRecord!!.bytes == null) {
                    return
                }
                listener.onNearbyUsersFound(result.rssi, result.scanRecord!!.bytes)
            }

            override fun onScanFailed(errorCode: Int) {
                listener.onError("Nearby scanning error: $errorCode")
            }
        }

        val settings = settingsBuilder.build()

        scanner.startScan(filters, settings, callback)

        return callback
    }

    /**
     * Needs the exact callback returned by searchForAnotherUsers to stop that scan.
     */
    fun stopSearchForAnotherUsers(scanner: BluetoothLeScannerCompat, scanCallback: ScanCallback) {
        Log.d(TAG, "Stopping search for nearby user devices...")
        scanner.stopScan(scanCallback)
    }

    interface NearbyUsersSearchListener : ErrorListener {
        fun onNearbyUsersFound(rssi: Int, scanRecord: ByteArray)
    }


    /**
     * A null gate gets only a posted error, with no connect attempt and no watchdogs.
     */
    fun connectToTheGate(context: Context, gate: BluetoothDevice?, listener: ConnectionListener) {
        if (gate != null) {

            // One-element arrays act as mutable flags shared by the watchdog runnables and the
            // callback object below.
            val connectionCallbackCalled = booleanArrayOf(false)
            val discoveryCallbackCalled = booleanArrayOf(false)

            // Connection watchdog: reports onTimeout unless a connect or disconnect callback has
            // set the flag first.
            val explicitConnectionCheck = Runnable {
                if (!connectionCallbackCalled[0]) {
                    uiHandler.post { listener.onTimeout(context.getString(R.string.bluetooth_connection_failed)) }
                }
            }
            // Discovery watchdog, armed only after a connection, with the same flag test as the
            // connection check.
            val explicitDiscoveryCheck = Runnable {
                if (!discoveryCallbackCalled[0]) {
                    uiHandler.post { listener.onTimeout(context.getString(R.string.bluetooth_service_discovery_failed)) }
                }
            }

            // Replaces any callbacks from an earlier attempt, so only the latest listener receives
            // events.
            setGattCallbacks(object : StandardBleCallbacks() {
                // Marks both phases as finished and cancels both watchdogs, so a disconnect at any
                // stage is never followed by a timeout report.
                override fun onDeviceDisconnected(device: BluetoothDevice) {
                    Log.d(TAG, "Disconnected from ${device.name}")
                    connectionCallbackCalled[0] = true
                    uiHandler.removeCallbacks(explicitConnectionCheck)
                    discoveryCallbackCalled[0] = true
                    uiHandler.removeCallbacks(explicitDiscoveryCheck)
                    uiHandler.post { listener.onGateConnection(device, false) }
                }

                override fun onDeviceConnected(device: BluetoothDevice) {
                    Log.d(TAG, "Connected to ${device.name}")
                    // map the stored preference to a connection priority value
                    val priority = when (Prefs.getInstance().bleOptions.connPriority) {
                        BluetoothConstants.CONN_PRIORITY_MID -> BluetoothGatt.CONNECTION_PRIORITY_BALANCED
                        BluetoothConstants.CONN_PRIORITY_HIGH -> BluetoothGatt.CONNECTION_PRIORITY_HIGH
                        else -> BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER
                    }
                    requestConnectionPriority(priority).enqueue()
                    uiHandler.removeCallbacks(explicitConnectionCheck)
                    connectionCallbackCalled[0] = true
                    uiHandler.post { listener.onGateConnection(device, true) }
                    // The discovery timeout starts counting from the moment of connection, not
                    // from the connect request.
                    val timeout = Prefs.getInstance().bleOptions.discoveringTimeout.toLong()
                    uiHandler.postDelayed(explicitDiscoveryCheck, timeout)
                }

                override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {
                    Log.d(TAG, "Services discovered.")
                    uiHandler.removeCallbacks(explicitDiscoveryCheck)
                    discoveryCallbackCalled[0] = true
                    uiHandler.post { listener.onServicesDiscovered(device) }
                }

                // Errors from the library are passed on directly rather than posted to the main
                // thread.
                override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
                    listener.onError(message)
                }
            })

            // Connects directly rather than with autoConnect; success is ignored here because
            // onDeviceConnected handles it, and a failed request posts a generic error.
            connect(gate)
                    .useAutoConnect(false)
                    .done { }
                    .fail { _, _ -> uiHandler.post { listener.onError(context.getString(R.string.bluetooth_connection_failed)) } }
                    .enqueue()

            // The connection watchdog is armed after the request is queued, using
            // connectionTimeout from the stored BLE options.
            val timeout = Prefs.getInstance().bleOptions.connectionTimeout.toLong()
            uiHandler.postDelayed(explicitConnectionCheck, timeout)

        } else {
            uiHandler.post { listener.onError(context.getString(R.string.bluetooth_connection_failed)) }
        }
    }

    interface ConnectionListener : ErrorListener {
        fun onGateConnection(device: BluetoothDevice, isConnected: Boolean)
        fun onServicesDiscovered(device: BluetoothDevice)
    }

    /**
     * Needs a connected device and a cached command characteristic; otherwise the posted error
     * from okToProceed, or nothing at all, is the result. The command is written only inside
     * onNotificationSet, so the response notification cannot arrive before it is being listened
     * for.
     */
    fun authenticate(device: BluetoothDevice, userId: Int, deviceUUID: UUID, listener: AuthListener) {
        if (okToProceed(device, context.getString(R.string.bluetooth_operation_timeout), listener)) {
            gateAuthCharacteristic?.let { authCharacteristic ->
                traceGateResponse(context, device, object : GateStatusListener {
                    // A failed write is reported once, as an error; the trace's timeout then stays silent.
                    private var writeFailed = false

                    override fun onNotificationSet() {
                        // prepare data
                        val dataBuffer = ByteArray(BluetoothServices.BarrierControl.COMMAND_BYTES_COUNT)
                        val udevBuffer = BluetoothUtils.uuidToBytes(deviceUUID, false)
                        val userIdBuffer = BluetoothUtils.intToBytes(userId, true)
                        System.arraycopy(udevBuffer, 0, dataBuffer, 0, udevBuffer.size)
                        System.arraycopy(userIdBuffer, 0, dataBuffer, udevBuffer.size, userIdBuffer.size)

                        writeCharacteristic(authCharacteristic, dataBuffer)
                                .fail { _, _ -> writeFailed = true; onError(context.getString(R.string.bluetooth_gate_access_status_failed)) }
                                .enqueue()
                    }

                    override fun onStatusReceived(status: Enums.GateStatus) {
                        listener.onAuthResponse(status)
                    }

                    override fun onStatusReceived(status: Enums.GateStatus, unitId: Int?, unitTime: Int?) {
                        listener.onAuthResponse(status, unitId, unitTime)
                    }

                    override fun onError(errorMsg: String) {
                        listener.onError(errorMsg)
                    }

                    override fun onTimeout(errorMsg: String) {
                        if (!writeFailed) listener.onTimeout(errorMsg)
                    }
                })
            }
        }
    }


    /**
     * Enables notifications on the response characteristic, calls onNotificationSet when that
     * succeeds, and treats the first notification as the answer; gateStatusReadAfter is the time
     * allowed before onTimeout.
     */
    fun traceGateResponse(context: Context, device: BluetoothDevice, listener: GateStatusListener) {
        if (okToProceed(device, context.getString(R.string.bluetooth_operation_timeout), listener)) {
            gateResponseCharacteristic?.let { characteristic ->

                val callbackCalled = booleanArrayOf(false)

                // A local copy of the handler is captured by the runnable and the callbacks below.
                val uiHandler = this.uiHandler
                // The flag is checked after a re-post to the main thread, so a response handled
                // just before the timeout still suppresses the timeout report.
                val explicitTimeoutCheck = Runnable {
                    uiHandler.post {
                        if (!callbackCalled[0]) {
                            listener.onTimeout(context.getString(R.string.bluetooth_operation_timeout))
                        }
                    }
                }

                // Any later call replaces this notification callback, so only the most recent
                // listener receives data.
                setNotificationCallback(characteristic).with(object : DataReceivedCallback {
                    override fun onDataReceived(device: BluetoothDevice, data: Data) {
                        callbackCalled[0] = true
                        uiHandler.removeCallbacks(explicitTimeoutCheck)
                        // Marks the flag and cancels the timeout before decoding, so the listener
                        // receives a status or an error but no timeout.
                        handleResponseCharacteristic(context, data.value, uiHandler, listener)
                        // Notifications are turned off after the first packet, making each trace a
                        // single request and response.
                        disableNotifications(characteristic).enqueue()
                    }
                })

                enableNotifications(characteristic)
                        .done { listener.onNotificationSet() }
                        .fail { _, status ->
                            callbackCalled[0] = true
                            uiHandler.removeCallbacks(explicitTimeoutCheck)
                            uiHandler.post { listener.onError("Error enabling notification with status $status") }
                        }
                        .enqueue()

                // explicit timeout check
                val timeout = Prefs.getInstance().bleOptions.gateStatusReadAfter.toLong()
                uiHandler.postDelayed(explicitTimeoutCheck, timeout)

            } ?: listener.onError("Response characteristic not found")
        }
    }

    /**
     * Byte 0 is the status code; a nine-byte packet also carries a four-byte unit id at offsets 1
     * to 4 and a four-byte unit time at offsets 5 to 8, each decoded with bytesToIntReversed. A
     * null or empty packet yields an error sent directly, not posted.
     */
    private fun handleResponseCharacteristic(context: Context, characteristic: ByteArray?, handler: Handler, listener: GateStatusListener) {
        if (characteristic == null || characteristic.isEmpty()) {
            listener.onError(context.getString(R.string.gate_msg_no_response))
            return
        }

        val statusData = ByteArray(1)
        System.arraycopy(characteristic, 0, statusData, 0, statusData.size)
        val status = Enums.GateStatus.getByCode(BluetoothUtils.bytesToIntReversed(statusData))
        Log.d(TAG, "Gate status: $status")

        // Lengths other than nine, such as one or five bytes, yield only the status and ignore any
        // extra bytes.
        if (characteristic.size == 9) {
            val unitIDBytes = ByteArray(4)
            System.arraycopy(characteristic, statusData.size, unitIDBytes, 0, unitIDBytes.size)
            val unitID = BluetoothUtils.bytesToIntReversed(unitIDBytes)

            val unitTimeBytes = ByteArray(4)
            System.arraycopy(characteristic, statusData.size + unitIDBytes.size, unitTimeBytes, 0, unitTimeBytes.size)
            val unitTime = BluetoothUtils.bytesToIntReversed(unitTimeBytes)

            handler.post {
                // When both decoded values are zero or negative, the plain status overload is used
                // as if no unit data had been sent.
                if (unitTime <= 0 && unitID <= 0) listener.onStatusReceived(status)
                else listener.onStatusReceived(status, unitID, unitTime)
            }
        } else {
            handler.post { listener.onStatusReceived(status) }
        }
    }

    /**
     * Adapter that ignores the optional callbacks and turns bonding and unsupported-device events
     * into onError with code 0; subclasses such as the one in connectToTheGate supply the
     * connection, disconnection, discovery and error handling.
     */
    abstract class StandardBleCallbacks : BleManagerCallbacks {
        override fun onDeviceConnecting(device: BluetoothDevice) {}
        override fun onDeviceDisconnecting(device: BluetoothDevice) {}
        override fun onBatteryValueReceived(device: BluetoothDevice, value: Int) {}
        override fun onBondingRequired(device: BluetoothDevice) {
            onError(device, "Bonding required", 0)
        }

        override fun onBonded(device: BluetoothDevice) {}
        override fun onDeviceReady(device: BluetoothDevice) {}
        override fun onBondingFailed(device: BluetoothDevice) {
            onError(device, "Bonding failed", 0)
        }

        /**
         * Link loss is handled exactly like a disconnect, so the watchdogs are cancelled and the
         * listener is told the gate is disconnected.
         */
        override fun onLinkLossOccurred(device: BluetoothDevice) {
            onDeviceDisconnected(device)
        }

        override fun onDeviceNotSupported(device: BluetoothDevice) {
            onError(device, "Device not aupported", 0)
        }

        /**
         * Returning false keeps the library from enabling battery level notifications.
         */
        override fun shouldEnableBatteryLevelNotifications(device: BluetoothDevice): Boolean {
            return false
        }
    }

}
