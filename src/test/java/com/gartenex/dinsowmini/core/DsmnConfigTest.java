package com.gartenex.dinsowmini.core;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;

public class DsmnConfigTest {
    /** The settings of this JVM (the stand-in server sets the service URL), put back after the test. */
    private final String serviceUrl = System.getProperty("dsmn.service.url", "");
    private final String ainoseUrl = System.getProperty("dsmn.ainose.url", "");

    @Before
    public void clearSettings() {
        System.clearProperty("dsmn.service.url");
        System.clearProperty("dsmn.ainose.url");
    }

    @After
    public void restoreSettings() {
        clearSettings();
        if (!serviceUrl.isEmpty()) System.setProperty("dsmn.service.url", serviceUrl);
        if (!ainoseUrl.isEmpty()) System.setProperty("dsmn.ainose.url", ainoseUrl);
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
