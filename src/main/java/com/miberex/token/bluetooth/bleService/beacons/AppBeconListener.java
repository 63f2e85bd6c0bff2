/*
 * Wraps the iBeacon scanner library to watch two fixed beacons, reporting enter and exit events
 * and monitoring failures to a Listener. The constructor initializes the scanner singleton with a
 * timeout and registers this object as its callback. startListenToBeacons then starts monitoring
 * each beacon from getBeacons. A running count of beacons in range marks the first entry and last
 * exit through the parent flag, and all three callbacks are ignored while not started.
 */
package com.miberex.token.bluetooth.bleService.beacons;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import mobi.inthepocket.android.beacons.ibeaconscanner.Beacon;
import mobi.inthepocket.android.beacons.ibeaconscanner.IBeaconScanner;

/**
 * RESPONSABILITA': iBeaconScanner + definisce la lista di beacon + gestisce beaconsInRange + avvisa il chiamante dell'ingresso/uscita dal raggio dei beacon e degli errori di monitoraggio.
 */
public class AppBeconListener implements BeaconListener {
    private IBeaconScanner iBeaconScanner;
    /**
     * Beacons currently reported inside; reset to zero on each start and never taken below zero.
     */
    private int beaconsInRange;
    private Listener listener;
    private boolean isStarted;

    public interface Listener {
        void onBeaconEnter(int major, int minor, boolean parent);

        void onBeaconExit(int major, int minor, boolean parent);

        void onMonitoringFail(String message);
    }

    public AppBeconListener(@NonNull Context context, @NonNull Listener listener, int betweenIbeaconsMillis) {
        this.listener = listener;
        IBeaconScanner.initialize(IBeaconScanner.newInitializer(context).
                setAddBeaconTimeoutInMillis(betweenIbeaconsMillis).
                build()
        );
        iBeaconScanner = IBeaconScanner.getInstance();
        // Routes the scanner's enter, exit and failure events into the methods below.
        iBeaconScanner.setCallback(this);
    }

    @Override
    public void didEnterBeacon(Beacon beacon) {
        if (isStarted) {
            beaconsInRange++;

            if (listener != null) {
                // parent is true only when this entry takes the count from zero to one: the first
                // enter gives 1 and true, a second beacon gives 2 and false.
                listener.onBeaconEnter(beacon.getMajor(), beacon.getMinor(), beaconsInRange == 1);
            }
        }
    }

    @Override
    public void didExitBeacon(Beacon beacon) {
        if (isStarted) {
            if (beaconsInRange > 0) {
                beaconsInRange--;
            }

            if (listener != null) {
                // parent is true when the count reaches zero; because of the clamp, an exit with
                // nothing counted still reports true.
                listener.onBeaconExit(beacon.getMajor(), beacon.getMinor(), beaconsInRange == 0);
            }
        }
    }

    @Override
    public void monitoringDidFail(mobi.inthepocket.android.beacons.ibeaconscanner.Error error) {
        if (isStarted && listener != null) {
            // Only the error's enum name is passed on.
            listener.onMonitoringFail(error.name());
        }
    }

    @Override
    public void startListenToBeacons() {
        if (!isStarted) {
            beaconsInRange = 0;
            isStarted = true;
            List<Beacon> beacons = getBeacons();
            for (Beacon el : beacons) {
                iBeaconScanner.startMonitoring(el);
            }
        }
    }


    @Override
    public void stop() {
        if (isStarted) {
            isStarted = false;
            // Halts the scanner as a whole; the count is left as is until the next start resets
            // it.
            iBeaconScanner.stop();
        }
    }

    @Override
    public void dispose() {
        // stop runs first, so the scanner is halted while its reference is still held.
        stop();
        listener = null;
        iBeaconScanner = null;
    }


    /**
     * Builds the two monitored beacons, which share one UUID and differ by major and minor (7/1
     * and 8/2).
     */
    private List<Beacon> getBeacons() {
        List<Beacon> beacons = new ArrayList<>();


        Beacon omonyme = Beacon.newBuilder()
                .setUUID("e71bdfee-65d3-44c3-b2bb-fa8605e6fc6f")
                .setMajor(7)
                .setMinor(1)
                .build();
        beacons.add(omonyme);

        Beacon omonyme6 = Beacon.newBuilder()
                .setUUID("e71bdfee-65d3-44c3-b2bb-fa8605e6fc6f")
                .setMajor(8)
                .setMinor(2)
                .build();

        beacons.add(omonyme6);



        return beacons;
    }
}
