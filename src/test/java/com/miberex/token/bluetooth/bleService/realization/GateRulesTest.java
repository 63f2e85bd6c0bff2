/*
 * Feeds NordicRealization and BeaconedSearchStrategy directly with devices built by found() and
 * with gate status codes, without any scanning. Results come back through three routes: a Listener
 * proxy that records the string resources asked to be shown, getGateState, and Prefs. accepted()
 * stores the previous DeviceInfo in Prefs before it creates each realization, so every case reads
 * its own setting.
 */
package com.miberex.token.bluetooth.bleService.realization;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.bluetooth.BluetoothUtils;
import com.miberex.token.bluetooth.DeviceInfo;
import com.miberex.token.bluetooth.DevicePurpose;
import com.miberex.token.bluetooth.common.CommonBleDevice;
import com.miberex.token.bluetooth.common.Enums.GateStatus;
import com.miberex.token.bluetooth.nordic.interaction.searchstrategy.BeaconedSearchStrategy;
import com.miberex.token.util.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules BaseRealization applies to a found gate and to the gate's answer.
 */
@Config(instrumentedPackages = "com.miberex.token.bluetooth")
public class GateRulesTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The string resources last asked to be shown: a message, or a title and a message. */
    private final List<Integer> shown = new ArrayList<>();
    /**
     * A dynamic proxy implements every Listener method. An onSendError or onSendMessage call whose
     * first argument is an Integer replaces shown with all of its arguments; boolean methods
     * answer false and all others null.
     */
    private final BaseRealization.Listener listener = (BaseRealization.Listener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{BaseRealization.Listener.class}, (proxy, method, args) -> {
                if (method.getName().matches("onSend(Error|Message)") && args[0] instanceof Integer) {
                    shown.clear();
                    for (Object arg : args) {
                        shown.add((Integer) arg);
                    }
                }
                return method.getReturnType() == boolean.class ? false : null;
            });

    @Test
    public void passesByGatesOfThePreviousPurposeAndOffOnes() {
        // Each case uses a fresh realization. For example, Ez12N is taken with no previous purpose
        // but passed by after (11, ENTRY), and Ez13X is passed by after (14, EXIT).
        assertTrue(accepted("Ez12N", null));
        assertFalse(accepted("Ez12N", new DeviceInfo(11, DevicePurpose.ENTRY)));
        assertTrue(accepted("Ez13X", new DeviceInfo(11, DevicePurpose.ENTRY)));
        assertFalse(accepted("Ez13X", new DeviceInfo(14, DevicePurpose.EXIT)));
        assertTrue(accepted("Ez12N", new DeviceInfo(14, DevicePurpose.EXIT)));
        assertFalse(accepted("Ez5F", null));
        assertTrue(accepted("Ez7", new DeviceInfo(6, DevicePurpose.LEGACY)));
    }

    @Test
    public void showsAMessageForEachGateStatus() {
        // The row index is the status code: codes 0 and 13 both expect the no-response message,
        // and only code 3 shows a title before its message.
        int[][] expected = {
                {R.string.gate_msg_no_response},
                {R.string.gate_msg_opened},
                {R.string.gate_msg_insufficient_opened},
                {R.string.gate_title_insufficient_closed, R.string.gate_msg_insufficient_closed},
                {R.string.gate_msg_technical_issue},
                {R.string.gate_msg_base_not_updated},
                {R.string.gate_msg_no_open_session},
                {R.string.gate_msg_user_not_found},
                {R.string.gate_msg_uuid_not_found},
                {R.string.gate_msg_gate_busy},
                {R.string.gate_msg_gate_disabled},
                {R.string.gate_msg_no_places},
                {R.string.gate_msg_session_is_already_open},
                {R.string.gate_msg_no_response}};
        NordicRealization realization = new NordicRealization(app, listener);
        for (int code = 0; code < expected.length; code++) {
            // A fresh found gate for each code means every response is processed against Ez12N.
            realization.deviceWrapper = CommonBleDevice.from(found("Ez12N"));
            realization.processGateResponse(GateStatus.getByCode(code));
            List<Integer> want = new ArrayList<>();
            Arrays.stream(expected[code]).forEach(want::add);
            // shown holds only the arguments of the last message, because the proxy clears it on
            // each call.
            assertEquals("status " + code, want, shown);
        }
        // An opening remembers the gate's purpose for the next search.
        assertEquals(new DeviceInfo(12, DevicePurpose.ENTRY), Prefs.getInstance().getDeviceInfo());
    }

    @Test
    public void aReleasedSearchStartsAfresh() {
        BeaconedSearchStrategy strategy = new BeaconedSearchStrategy();
        // A gate seen once is not yet reported as found; after release and 10 s of looper time the
        // same gate is again not found, and pickTheMostSuitable still returns a choice.
        assertFalse(strategy.checkDeviceFound(found("Ez12N")));
        strategy.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(strategy.checkDeviceFound(found("Ez12N")));
        assertNotNull(strategy.pickTheMostSuitable(null));
    }

    @Test
    public void twoBytesReadAsAShort() {
        // 0x0102 is 258, so the first byte is read as the high one; a single byte reads as its own
        // value.
        assertEquals(0x0102, BluetoothUtils.bytesToShort(new byte[]{1, 2}));
        assertEquals(7, BluetoothUtils.bytesToShort(new byte[]{7}));
    }

    private boolean accepted(String name, DeviceInfo previous) {
        // Null is the no-previous-purpose case.
        Prefs.getInstance().setDeviceInfo(previous);
        NordicRealization realization = new NordicRealization(app, listener);
        realization.processFoundDevice(CommonBleDevice.from(found(name)));
        // Acceptance is read as the realization's gate state being in range after the device is
        // processed.
        return realization.getGateState().isInRange();
    }

    private static ScanResult found(String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(device).setName(name);
        // Every found device has the same address, RSSI -50 and no scan record, so only the name
        // differs between cases.
        return new ScanResult(device, null, -50, 0);
    }
}
