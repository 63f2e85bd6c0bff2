package com.miberex.token.bluetooth.common;

import android.os.ParcelUuid;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.miberex.token.bluetooth.BluetoothUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The parts of a raw advertisement the app reads: service UUIDs, manufacturer data and TX power.
 * Each AD structure is a length byte, a type byte and length - 1 data bytes.
 */
public class ScanRecord {

    private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805F9B34FB";

    private final List<ParcelUuid> serviceUuids = new ArrayList<>();
    private final SparseArray<byte[]> manufacturerSpecificData = new SparseArray<>();
    private int txPowerLevel = Integer.MIN_VALUE;

    private ScanRecord() {
    }

    /**
     * Never null; empty when the advertisement lists no services.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Keyed by company id; the values exclude the two id bytes.
     */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    /**
     * Integer.MIN_VALUE when the advertisement carries no TX power level.
     */
    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    /**
     * Null for null input or a structure running past the end of the bytes.
     */
    @Nullable
    public static ScanRecord parseFromBytes(@Nullable byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ScanRecord record = new ScanRecord();
        int pos = 0;
        while (pos < bytes.length) {
            int length = bytes[pos++] & 0xFF;
            if (length == 0) {
                break; // the rest is zero padding
            }
            if (pos + length > bytes.length) {
                return null;
            }
            int type = bytes[pos] & 0xFF;
            int start = pos + 1;
            int dataLength = length - 1;
            switch (type) {
                case 0x02: case 0x03:
                    record.addUuids(bytes, start, dataLength, 2);
                    break;
                case 0x04: case 0x05:
                    record.addUuids(bytes, start, dataLength, 4);
                    break;
                case 0x06: case 0x07:
                    record.addUuids(bytes, start, dataLength, 16);
                    break;
                case 0x0A:
                    record.txPowerLevel = bytes[start];
                    break;
                case 0xFF:
                    if (dataLength >= 2) {
                        int companyId = ((bytes[start + 1] & 0xFF) << 8) | (bytes[start] & 0xFF);
                        byte[] data = new byte[dataLength - 2];
                        System.arraycopy(bytes, start + 2, data, 0, data.length);
                        record.manufacturerSpecificData.put(companyId, data);
                    }
                    break;
                default:
                    break;
            }
            pos += length;
        }
        return record;
    }

    /**
     * UUIDs are sent little-endian; 16- and 32-bit ones are short forms of the Bluetooth base UUID.
     */
    private void addUuids(byte[] bytes, int start, int dataLength, int size) {
        for (int i = start; i + size <= start + dataLength; i += size) {
            UUID uuid;
            if (size == 16) {
                uuid = BluetoothUtils.bytesTosUuid(Arrays.copyOfRange(bytes, i, i + size), true);
            } else {
                ByteBuffer buffer = ByteBuffer.wrap(bytes, i, size).order(ByteOrder.LITTLE_ENDIAN);
                long shortUuid = size == 2 ? buffer.getShort() & 0xFFFFL : buffer.getInt() & 0xFFFFFFFFL;
                uuid = UUID.fromString(String.format("%08X", shortUuid) + BASE_UUID_TAIL);
            }
            serviceUuids.add(new ParcelUuid(uuid));
        }
    }
}
