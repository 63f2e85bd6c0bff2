package com.miberex.token.bluetooth.interaction.search_strategy;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;
import com.miberex.token.bluetooth.device.interaction.BlueteethManager;

/**
 * Search strategy that picks gate with the smallest number discovered and then returns one with higher RSSI in case of numbers are equal.
 */
public class SmallestNumberSearchStrategy extends BaseSearchStrategy {


    public SmallestNumberSearchStrategy(BlueteethManager manager) {
        super(manager);
    }

    @Override
    protected BlueteethDevice compareWhichIsBetter(BlueteethDevice one, BlueteethDevice two) {
        if (one != null) {
            int gateNumber1 = getDeviceNumber(one.getName());
            int gateNumber2 = getDeviceNumber(two.getName());

            if (gateNumber1 < gateNumber2) {
                return one;
            } else if (gateNumber1 == gateNumber2) {
                if (one.getRssi() >= two.getRssi()) {
                    return one;
                }
                manager.removePeripheral(one);
            } else {
                manager.removePeripheral(one);
            }
        }
        return two;
    }

}
