package com.gartenex.dinsowmini.core;

/**
 * Service addresses. Each is a setting: a system property read once when the class loads, with a
 * loopback default, so runs and tests point the app at the server they start. A root URL has no
 * trailing slash, because callers append paths that start with "/".
 */
public class DsmnConfig {
    /**
     * Root of the server-discovery and user endpoints (property dsmn.service.url).
     */
    public static final String CONFIG_SERVICE_BASE_URL_SERVERS = System.getProperty("dsmn.service.url", "http://127.0.0.1:8080");

    /**
     * Root of the AI-nose diagnostic service (property dsmn.ainose.url).
     */
    public static final String CONFIG_SERVICE_BASE_URL_AINOSE = System.getProperty("dsmn.ainose.url", "http://127.0.0.1:8080");
}
