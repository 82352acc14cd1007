package com.gartenex.dinsowmini.core;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;

public class DsmnConfigTest {
    // A stand-in server started by an earlier test of this JVM has set the service URL: restore it after.
    private final String service = System.clearProperty("dsmn.service.url");
    private final String ainose = System.clearProperty("dsmn.ainose.url");

    @After
    public void restoreSettings() {
        restore("dsmn.service.url", service);
        restore("dsmn.ainose.url", ainose);
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    /** Loads DsmnConfig afresh, so its settings are read again. */
    private static Object read(String field) throws Exception {
        URL classes = DsmnConfig.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes}, null)) {
            return loader.loadClass(DsmnConfig.class.getName()).getField(field).get(null);
        }
    }

    @Test
    public void serviceRootsComeFromSettingsWithLoopbackDefault() throws Exception {
        assertEquals("http://127.0.0.1:8080", read("CONFIG_SERVICE_BASE_URL_SERVERS"));
        assertEquals("http://127.0.0.1:8080", read("CONFIG_SERVICE_BASE_URL_AINOSE"));
        System.setProperty("dsmn.service.url", "http://127.0.0.1:18080");
        System.setProperty("dsmn.ainose.url", "http://127.0.0.1:18081");
        assertEquals("http://127.0.0.1:18080", read("CONFIG_SERVICE_BASE_URL_SERVERS"));
        assertEquals("http://127.0.0.1:18081", read("CONFIG_SERVICE_BASE_URL_AINOSE"));
    }
}
