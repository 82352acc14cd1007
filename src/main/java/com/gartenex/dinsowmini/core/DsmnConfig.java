package com.gartenex.dinsowmini.core;

/**
 * Settings of the app. The address of the service that answers server discovery comes from the
 * system property dsmn.service.url (read once, when this class is loaded), with a loopback default.
 */
public class DsmnConfig {

    public static final String CONFIG_SERVICE_BASE_URL_SERVERS = System.getProperty("dsmn.service.url", "http://127.0.0.1:8080");
}
