/*
 * Thin wrapper over Timber that logs each message under the tag "dinsowmini" at debug, error or
 * warning level. The overloads that take a file name and a function name format the line as
 * [fileName:funcName] message. logServiceCallFaile uses them to log an error code, a description
 * and an HTTP status, plus the fields of a DsmnServiceError when one is given.
 */
package com.gartenex.dinsowmini.core;

import com.gartenex.dinsowmini.core.data.DsmnServiceError;

import timber.log.Timber;

public class Logger {
    public static void d(String message) { Timber.tag("dinsowmini").d(message); }
    public static void d(String fileName, String funcName, String message) {
        // For example ("DsmnCrypto", "encryptData", "done") gives "[DsmnCrypto:encryptData] done".
        String logMessage = String.format("[%s:%s] %s", fileName, funcName, message);
        Timber.tag("dinsowmini").d(logMessage);
    }

    public static void e(String message) { Timber.tag("dinsowmini").e(message); }
    public static void e(String message, Throwable throwable) {
        Timber.tag("dinsowmini").e(message);
        // The throwable is logged as a second, separate entry, and only when it is non-null.
        if (throwable != null) Timber.tag("dinsowmini").e(throwable);
    }
    public static void e(String fileName, String funcName, String message) {
        String logMessage = String.format("[%s:%s] %s", fileName, funcName, message);
        Logger.e(logMessage);
    }


    public static void e(String fileName, String funcName, String message, Throwable throwable) {
        String logMessage = String.format("[%s:%s] %s", fileName, funcName, message);
        Timber.tag("dinsowmini").e(logMessage);
        Timber.tag("dinsowmini").e(throwable);
    }

    public static void w(String fileName, String funcName, String message) {
        String logMessage = String.format("[%s:%s] %s", fileName, funcName, message);
        Timber.tag("dinsowmini").w(logMessage);
    }

    public static void w(String fileName, String funcName, String message, Throwable throwable) {
        String logMessage = String.format("[%s:%s] %s", fileName, funcName, message);
        Timber.tag("dinsowmini").w(logMessage, throwable);
    }

    /**
     * Writes three error lines through the bracketed formatter; if dsmnServiceError is non-null,
     * it writes three more whose only prefix is funcName, joined straight to the label with no
     * separator, and if it is null those lines are left out.
     */
    public static void logServiceCallFaile(String fileName, String funcName, String errorCode, String errorDesc, int httpStatusCode, DsmnServiceError dsmnServiceError) {
        Logger.e(fileName, funcName, "error-code: " + errorCode);
        Logger.e(fileName, funcName, "error-desc: " + errorDesc);
        Logger.e(fileName, funcName, "http-status-code: " + Integer.toString(httpStatusCode));

        if (dsmnServiceError != null) {
            Logger.e(funcName +"service-req-key: " + dsmnServiceError.getRequestKey());
            Logger.e(funcName +"service-ret-code: " + dsmnServiceError.getRetCode());
            Logger.e(funcName +"service-ret-desc: " + dsmnServiceError.getRetDesc());
        }        
    }
}
