// Stand-in for no.nordicsemi.android.ble.data.Data of the Nordic Android BLE library: the bytes
// of a notification.
package no.nordicsemi.android.ble.data;

import android.support.annotation.Nullable;

public class Data {
    private final byte[] value;

    public Data(@Nullable byte[] value) {
        this.value = value;
    }

    @Nullable
    public byte[] getValue() {
        return value;
    }
}
