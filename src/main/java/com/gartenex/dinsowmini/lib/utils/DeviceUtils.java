package com.gartenex.dinsowmini.lib.utils;

import java.util.UUID;

/**
 * Device helpers.
 */
public class DeviceUtils {
    /**
     * A new random key for this installation. DbDaoDsmnAppData stores it once, so it stays the
     * same until the app data row is deleted.
     */
    public static String createDeviceUniqueData() {
        return UUID.randomUUID().toString();
    }
}
