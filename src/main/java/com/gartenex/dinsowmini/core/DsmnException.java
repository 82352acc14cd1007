/*
 * Checked exception that carries an error code and the source and message of a trace, on top of
 * the description passed to Exception, which getMessage returns.
 */
package com.gartenex.dinsowmini.core;

public class DsmnException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * These start as "", but the constructor overwrites all three with its arguments, nulls
     * included; the setters let a handler change them later.
     */
    private String errorCode = "";
    private String traceSource = "";
    private String traceMessage = "";

    public DsmnException(String errorDesc, String errorCode, String traceSource, String traceMessage) {
        super(errorDesc);

        this.errorCode = errorCode;
        this.traceSource = traceSource;
        this.traceMessage = traceMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    public String getTraceSource() {
        return traceSource;
    }
    public void setTraceSource(String traceSource) {
        this.traceSource = traceSource;
    }
    public String getTraceMessage() {
        return traceMessage;
    }
    public void setTraceMessage(String traceMessage) {
        this.traceMessage = traceMessage;
    }
}
