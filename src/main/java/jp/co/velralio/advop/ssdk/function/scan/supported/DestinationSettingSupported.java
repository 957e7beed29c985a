/*
 * Holds the device's destination type strings and broadcast limits together, as the
 * DestinationSetting entry of the supported-attribute map; both are stored and returned as given.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import java.util.List;

/**
 * The supported destination types ("addressbook", "manual") and destination limits.
 */
public final class DestinationSettingSupported {

    private final List<String> destinationTypes;
    private final MaxBroadcastNumberSupported maxBroadcastNumbers;

    public DestinationSettingSupported(List<String> destinationTypes,
            MaxBroadcastNumberSupported maxBroadcastNumbers) {
        this.destinationTypes = destinationTypes;
        this.maxBroadcastNumbers = maxBroadcastNumbers;
    }

    /**
     * Returns the list as passed in, so changes to it show through.
     */
    public List<String> getSupportedDestinationTypes() {
        return destinationTypes;
    }

    public MaxBroadcastNumberSupported getMaxBroadcastNumbers() {
        return maxBroadcastNumbers;
    }
}
