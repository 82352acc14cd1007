package com.gartenex.dinsowmini.core.data;

/**
 * The text read from a QR code, posted on EventBus by the scanner screen.
 */
public class DsmnQRCodeResult {
    private final String text;

    public DsmnQRCodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
