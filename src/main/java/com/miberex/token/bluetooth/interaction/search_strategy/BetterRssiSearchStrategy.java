package com.miberex.token.bluetooth.interaction.search_strategy;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;
import com.miberex.token.bluetooth.device.interaction.BlueteethManager;

/**
 * Search strategy that picks all suitable gates it discovers and then returns one with higher RSSI number.
 */
public class BetterRssiSearchStrategy extends BaseSearchStrategy {


    public BetterRssiSearchStrategy(BlueteethManager manager) {
        super(manager);
    }

    @Override
    protected BlueteethDevice compareWhichIsBetter(BlueteethDevice one, BlueteethDevice two) {
        if (one == null || one.getRssi() < two.getRssi()) {
            if (one != null) {
                manager.removePeripheral(one);
            }
            return two;
        }
        manager.removePeripheral(two);
        return one;
    }

}
