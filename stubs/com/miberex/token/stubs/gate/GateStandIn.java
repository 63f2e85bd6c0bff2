package com.miberex.token.stubs.gate;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.miberex.token.bluetooth.BluetoothConstants;
import com.miberex.token.bluetooth.BluetoothServices.BarrierControl;
import com.miberex.token.bluetooth.common.Enums.GateStatus;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for a parking gate, a BLE peripheral, inside a Robolectric run. While advertising it
 * hands every running LE scan an advertisement (its name, a 128-bit service UUID holding "657A")
 * every 200 ms of looper time. It accepts GATT connections with the barrier-control service, and
 * answers each 20-byte command (16-byte device UUID big-endian, user id little-endian) with a
 * notification on RESPONSE: SUCCESS for a known device with a positive balance,
 * INSUFFICIENT_BALANCE_GATE_IS_CLOSED for a known one without, UUID_NOT_FOUND otherwise. The
 * phone's Bluetooth must be on (ShadowBluetoothAdapter.setEnabled).
 */
public class GateStandIn {

    /**
     * How the gate learns about users, e.g. from the API server stand-in.
     */
    public interface Users {
        /**
         * The balance of user userId on the device registered under deviceUuid, or null if that
         * pair is not known.
         */
        Double balance(UUID deviceUuid, int userId);
    }

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL_MS = 200;

    private final String name;
    private final int rssi;
    private final Users users;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advertiser = this::advertiseOnce;
    private int unitId;

    /**
     * @param name    advertised name, e.g. "Ez12N" (entry gate 12)
     * @param address MAC address, e.g. "AA:BB:CC:DD:EE:01"
     */
    public GateStandIn(String name, String address, int rssi, Users users) {
        this.name = name;
        this.rssi = rssi;
        this.users = users;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public void startAdvertising() {
        handler.removeCallbacks(advertiser);
        advertiseOnce();
    }

    public void stopAdvertising() {
        handler.removeCallbacks(advertiser);
    }

    /**
     * A unit id other than 0 makes replies 9 bytes: status, unit id and the time in seconds, both
     * little-endian, which the app posts as a controller event.
     */
    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    private void advertiseOnce() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi,
                    SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                if (scan.scanCallback() != null && (scan.scanFilters().isEmpty()
                        || scan.scanFilters().stream().anyMatch(filter -> filter.matches(result)))) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        handler.postDelayed(advertiser, ADVERTISING_INTERVAL_MS);
    }

    /**
     * Flags, complete local name, complete list of 128-bit service UUIDs (little-endian).
     */
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        UUID marker = UUID.fromString("0000" + BluetoothConstants.GATE_ADVERTISING_MARKER + BluetoothConstants.UUID_COMMON_PART);
        return ByteBuffer.allocate(3 + 2 + nameBytes.length + 18).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[] {2, 0x01, 0x06})
                .put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes)
                .put((byte) 17).put((byte) 0x07)
                .putLong(marker.getLeastSignificantBits()).putLong(marker.getMostSignificantBits())
                .array();
    }

    /**
     * A connection attempt from the app: the gate offers its service and completes the link a
     * moment later, as a radio would.
     */
    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BarrierControl.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(BarrierControl.COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(BarrierControl.RESPONSE,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(response);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(response);
        shadowGatt.setGattCallback(new Link(shadowGatt.getGattCallback(), response));
        handler.post(gatt::connect);
    }

    private GateStatus answer(byte[] command) {
        if (command == null || command.length != BarrierControl.COMMAND_BYTES_COUNT) {
            return GateStatus.TECHNICAL_ISSUE;
        }
        ByteBuffer buffer = ByteBuffer.wrap(command);
        UUID deviceUuid = new UUID(buffer.getLong(), buffer.getLong());
        int userId = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        Double balance = users.balance(deviceUuid, userId);
        if (balance == null) {
            return GateStatus.UUID_NOT_FOUND;
        }
        return balance > 0 ? GateStatus.SUCCESS : GateStatus.INSUFFICIENT_BALANCE_GATE_IS_CLOSED;
    }

    /**
     * Passes the phone's GATT events on to the app and plays the gate's side of them.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic response;
        private boolean notifying;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic response) {
            this.app = app;
            this.response = response;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getCharacteristic() == response) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (!characteristic.getUuid().equals(BarrierControl.COMMAND)) {
                return;
            }
            GateStatus answer = answer(characteristic.getValue());
            ByteBuffer reply = ByteBuffer.allocate(unitId != 0 ? 9 : 1).order(ByteOrder.LITTLE_ENDIAN)
                    .put((byte) answer.getCode());
            if (unitId != 0) {
                reply.putInt(unitId).putInt((int) (System.currentTimeMillis() / 1000));
            }
            byte[] value = reply.array();
            handler.post(() -> {
                response.setValue(value);
                if (notifying) {
                    app.onCharacteristicChanged(gatt, response, value);
                }
            });
        }
    }
}
