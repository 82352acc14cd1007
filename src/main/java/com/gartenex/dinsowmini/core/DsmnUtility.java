/*
 * Static helpers shared across the app: timestamp keys and log or trace strings, date parsing and
 * formatting, network and proxy checks, and paths under the app's external files folder keyed by
 * elder id. It also has file copy and delete helpers, content-URI to file-path lookups through the
 * media store, and an image pipeline that copies, downsamples, EXIF-rotates and re-encodes a
 * picture. Every path builder starts from getLocalAppDirPath, so each per-elder folder (content,
 * reminder, contact, drug, guess game, temp upload) sits under one root. Failures are mostly
 * logged and reported as an empty string, null, false or a partly filled object;
 * createResizedImageFromFile is the one method that raises a DsmnException.
 */
package com.gartenex.dinsowmini.core;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import androidx.exifinterface.media.ExifInterface;
import androidx.loader.content.CursorLoader;

import com.gartenex.dinsowmini.core.data.DsmnDateInfo;
import com.gartenex.dinsowmini.core.data.DsmnProxySetting;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

// Create Dinsow Mini Utility Class
public class DsmnUtility {

    // Date formatter string ( for format datetime as string )
    private final static String     appDateStr = "yyyy-MM-dd";
    /**
     * Patterns for the formatters below; each is paired with one SimpleDateFormat built once with
     * Locale.US, so digits and separators don't follow the device language.
     */
    private final static String     appDateTimeStr = "yyyy-MM-dd HH:mm:ss";
    /**
     * The quoted T and Z are literal characters, not zone designators, so the zone has to come
     * from setTimeZone; every helper that uses this pattern sets UTC explicitly.
     */
    private final static String     utcDateTimeStr = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private final static String     appShortTimeStr = "HH:mm";
    /**
     * Seventeen digits from year down to milliseconds with no separators, so a time of
     * 14:05:09.123 ends in 140509123; keys made by createUniqueKey therefore sort by creation
     * time.
     */
    private final static String     uniqueKeyStr = "yyyyMMddHHmmssSSS";

    // Date formatter object
    private final static SimpleDateFormat appDateFormatter = new SimpleDateFormat(appDateStr, Locale.US);
    /**
     * These formatters are created once at class load and shared by every caller. Apart from
     * utcDateTimeFormatter they keep the device default time zone, so their output is local
     * wall-clock time.
     */
    private final static SimpleDateFormat appDateTimeFormatter = new SimpleDateFormat(appDateTimeStr, Locale.US);
    /**
     * Its zone is set to UTC inside formatDateAsISO8601 before each use, not here.
     */
    private final static SimpleDateFormat utcDateTimeFormatter = new SimpleDateFormat(utcDateTimeStr, Locale.US);
    private final static SimpleDateFormat appShortTimeFormatter = new SimpleDateFormat(appShortTimeStr, Locale.US);
    private final static SimpleDateFormat uniqueKeyFormatter = new SimpleDateFormat(uniqueKeyStr, Locale.US);

    // Create unique key ( for use as identifier in various place )
    public static String createUniqueKey(String parentKey){
        // Builds the key from the current time at millisecond precision, prefixed with parentKey
        // and an underscore when parentKey is non-empty; a parent "elder1" gives "elder1_"
        // followed by the 17-digit stamp. Two calls within the same millisecond with the same
        // parent return equal keys. parentKey must not be null, since length() is called on it.
        java.util.Date dt = new java.util.Date();
        if(parentKey.length() > 0){
            return parentKey + "_" + uniqueKeyFormatter.format(dt);
        }else{
            return uniqueKeyFormatter.format(dt);
        }
    }

    // Create function name
    public static String createFunctionName(String className, String funcName){
        // Produces a log prefix such as "[DsmnUtility:getActiveConnectionProxy] "; the trailing
        // space lets callers append a message directly, as the logPrefix users in this class do.
        return "[" + className + ":" + funcName + "] ";
    }

    // Create trace message
    public static String createTraceMessage(String source, String message){
        // Yields "source (message)", or just "source" when message is empty; ("save resized image
        // to file", "compress bitmap to jpg image") gives "save resized image to file (compress
        // bitmap to jpg image)". The image pipeline below stores these strings as the trace part
        // of its exception.
        StringBuilder traceMessage = new StringBuilder();
        traceMessage.append(source);
        if(message.length() > 0){
            traceMessage.append(" ("); traceMessage.append(message); traceMessage.append(")");
        }
        return traceMessage.toString();
    }

    // Clear all and append string
    public static void clearAndAppendString(StringBuilder stringBuf, String appendValue){
        // Empties the caller's buffer in place and refills it, so the same StringBuilder instance
        // is reused rather than replaced.
        stringBuf.setLength(0); stringBuf.append(appendValue);
    }

    // Create log message from exception
    public static String createExceptionLog(DsmnException dsmnEx){
        // Flattens the exception into "code=..., message=..., source=..., trace=..." through its
        // getters; a null argument yields an empty string instead of failing.
        StringBuilder errorMessage = new StringBuilder();
        if(dsmnEx != null){
            errorMessage.append("code=");
            errorMessage.append(dsmnEx.getErrorCode());
            errorMessage.append(", message=");
            errorMessage.append(dsmnEx.getMessage());
            errorMessage.append(", source=");
            errorMessage.append(dsmnEx.getTraceSource());
            errorMessage.append(", trace=");
            errorMessage.append(dsmnEx.getTraceMessage());
        }
        return errorMessage.toString();
    }

    // Create log message from web-service error
    public static String createServiceErrorLog(DsmnServiceError serviceErr){
        // Same pattern as createExceptionLog for a web-service error, giving "request-key=...,
        // ret-code=..., ret-desc=...", or an empty string for null.
        StringBuilder errorMessage = new StringBuilder();
        if(serviceErr != null){
            errorMessage.append("request-key=");
            errorMessage.append(serviceErr.getRequestKey());
            errorMessage.append(", ret-code=");
            errorMessage.append(serviceErr.getRetCode());
            errorMessage.append(", ret-desc=");
            errorMessage.append(serviceErr.getRetDesc());
        }
        return errorMessage.toString();
    }

    // Get proxy setting for currently active connection
    public static DsmnProxySetting getActiveConnectionProxy(Context context){
        // The proxy values come from the process-wide JVM system properties http.proxyHost,
        // http.proxyPort and http.nonProxyHosts, not from the network object; the network checks
        // only decide whether those properties are read. They are read only when the active
        // connection is Wi-Fi (or WiMAX before API 29), so on other transports the returned object
        // keeps the values DsmnProxySetting was constructed with. Failures are logged and the
        // object is returned as filled so far.
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "getActiveConnectionProxy");
        DsmnProxySetting proxySetting = new DsmnProxySetting();
        try{
            // Get connectivity manager
            ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
            if(connMgr != null){
                // API 29 and later take the NetworkCapabilities route; older releases fall back to
                // NetworkInfo and its type constants.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){ // API 29
                    // Get active network (API 23 or later)
                    Network activeNetwork = connMgr.getActiveNetwork();
                    // Get network capabilities data
                    NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(activeNetwork);
                    // A null capabilities result is logged below and the setting is returned
                    // unfilled.
                    if(networkCapabilities != null){
                        // Get network internet connection
                        if(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)){
                            // Check connection is wi-fi connected
                            if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                                // Get proxy host, port and exclusion list
                                if(System.getProperty("http.proxyHost") != null){
                                    // The port and exclusion list are looked at only once a host
                                    // is set; a host with no port property leaves the port field
                                    // as constructed.
                                    proxySetting.setHost(System.getProperty("http.proxyHost"));
                                    String proxyPortValue = System.getProperty("http.proxyPort");
                                    if(proxyPortValue != null){
                                        // A non-numeric port string makes parseInt throw
                                        // NumberFormatException, which the outer catch logs; the
                                        // host has already been set by then, but no port has.
                                        proxySetting.setPort(Integer.parseInt(proxyPortValue));
                                    }
                                    String nonProxyHostValue = System.getProperty("http.nonProxyHosts");
                                    if(nonProxyHostValue != null){
                                        // The exclusion list is stored as the raw property string;
                                        // its separators are not parsed here.
                                        proxySetting.setExclusionList(nonProxyHostValue);
                                    }
                                }
                            }else{
                                // Connection is not wi-fi connect
                            }
                        }else{
                            // Not connect to internet
                            String errorMessage = logPrefix + "not connect to internet.";
                            Logger.e(errorMessage);
                        }
                    }else{
                        // Cannot get network capability data
                        String errorMessage = logPrefix + "get network capabilities data fail.";
                        Logger.e(errorMessage);
                    }
                }else{
                    // Get active network info (deprecated in API 29)
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    // A missing NetworkInfo means no active connection and is logged; a non-Wi-Fi,
                    // non-WiMAX type is skipped without a log entry.
                    if(networkInfo != null){
                        // Check connection is wi-fi or wimax connected
                        if((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)||(networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)){
                            // Get proxy host, port and exclusion list
                            if(System.getProperty("http.proxyHost") != null){
                                proxySetting.setHost(System.getProperty("http.proxyHost"));
                                String proxyPortValue = System.getProperty("http.proxyPort");
                                if(proxyPortValue != null){
                                    proxySetting.setPort(Integer.parseInt(proxyPortValue));
                                }
                                String nonProxyHostValue = System.getProperty("http.nonProxyHosts");
                                if(nonProxyHostValue != null){
                                    proxySetting.setExclusionList(nonProxyHostValue);
                                }
                            }
                        }else{
                            // Connection is not wi-fi or wimax connect
                        }
                    }else{
                        // No active connection
                        String errorMessage = logPrefix + "no active connection.";
                        Logger.e(errorMessage);
                    }
                }
            }else{
                // Cannot get connectivity manager object
                String errorMessage = logPrefix + "get ConnectivityManager object fail (null).";
                Logger.e(errorMessage);
            }
        }catch(Exception getConnectionProxyEx){
            // Fail for get active connection
            String errorMessage = logPrefix + "get ConnectivityManager object fail (" + getConnectionProxyEx.getMessage() + ")";
            Logger.e(errorMessage);
        }
        // Callers such as checkWifiAndMobileConnection call getHost() on the result, which works
        // because the object is created before the try and returned on every path.
        return proxySetting;
    }

    // Check wi-fi or mobile connection
    public static boolean checkWifiAndMobileConnection(Context context, boolean withProxy){
        // Returns true in one of two ways. With withProxy false it trusts the platform report: the
        // internet capability on API 29 and later, isConnected on older releases. With withProxy
        // true it also fetches an HTTPS page, through the configured proxy when there is one, and
        // only an HTTP 200 reply counts. Any caught exception leaves the result false.
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "checkWifiAndMobileConnection");
        boolean isAvailable = false;
        DsmnProxySetting proxySetting;
        Network activeNetwork;
        NetworkCapabilities networkCapabilities;
        NetworkInfo networkInfo;
        try{
            // Get connectivity manager
            ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
            if(connMgr != null){
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){ // API 29
                    // Get active network (API 23 or later)
                    activeNetwork = connMgr.getActiveNetwork();
                    // On API 29 and later a null active network means nothing is connected, and
                    // false is returned after logging.
                    if(activeNetwork != null){
                        String message = String.format("%s has active network.", logPrefix);
                        Logger.d(message);
                        // Get network capabilities data
                        networkCapabilities = connMgr.getNetworkCapabilities(activeNetwork);
                        if(networkCapabilities != null){
                            String capabilityMessage = String.format("%s has network capability.", logPrefix);
                            Logger.d(capabilityMessage);
                            // Get network internet connection
                            if(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)){
                                String internetMessage = String.format("%s connect to internet.", logPrefix);
                                Logger.d(internetMessage);
                                // When withProxy is true the HTTP probe runs whether or not a
                                // proxy host is configured; only the route differs.
                                if(withProxy){
                                    // Get connection proxy setting
                                    proxySetting = getActiveConnectionProxy(context);
                                    // Get google.co.th web page
                                    HttpsURLConnection conn = null;
                                    try{
                                        URL googleHomePage = new URL("https://www.google.co.th");
                                        // A non-empty host from getActiveConnectionProxy sends the
                                        // request through an HTTP proxy at that host and port;
                                        // otherwise the default openConnection is used.
                                        if(proxySetting.getHost().length() > 0){
                                            // Apply proxy setting to url connection object
                                            InetSocketAddress inetAddress = new InetSocketAddress(proxySetting.getHost(), proxySetting.getPort());
                                            Proxy proxy = new Proxy(Proxy.Type.HTTP, inetAddress);
                                            conn = (HttpsURLConnection)googleHomePage.openConnection(proxy);
                                        }else{
                                            conn = (HttpsURLConnection)googleHomePage.openConnection();
                                        }
                                        // Redirects are not followed, so a 3xx reply counts as
                                        // unavailable. The 3000 ms connect and read timeouts bound
                                        // how long each phase can block, and caching is off so a
                                        // stored reply cannot stand in for a live one.
                                        conn.setInstanceFollowRedirects(false);
                                        conn.setConnectTimeout(3000); // Timeout in 3 seconds.
                                        conn.setReadTimeout(3000); // Timeout in 3 seconds.
                                        conn.setUseCaches(false);
                                        // getInputStream sends the request and throws on error
                                        // statuses and timeouts, which the catch turns into false;
                                        // the stream itself is not read. Android throws
                                        // NetworkOnMainThreadException for this call on the main
                                        // thread, which the catch also turns into false, so
                                        // callers need a worker thread.
                                        conn.getInputStream();
                                        // Check response code
                                        if(conn.getResponseCode() == HttpsURLConnection.HTTP_OK){
                                            isAvailable = true;
                                        }
                                    }catch(Exception pageEx){
                                        String errorMessage = logPrefix + " check internet connection fail (" + pageEx.getMessage() + ")";
                                        Logger.e(errorMessage);
                                    }
                                    // Disconnect from website
                                    if(conn != null){
                                        conn.disconnect();
                                    }
                                }else{
                                    // Without the probe, the platform-reported internet capability
                                    // alone decides the result.
                                    isAvailable = true;
                                }
                            }else{
                                // Not connect to internet
                                String errorMessage = logPrefix + " not connect to internet.";
                                Logger.e(errorMessage);
                            }
                        }else{
                            // Cannot get network capability data
                            String errorMessage = logPrefix + " get network capabilities data fail.";
                            Logger.e(errorMessage);
                        }
                    }else{
                        // No active connection
                        String errorMessage = logPrefix + " no active network.";
                        Logger.e(errorMessage);
                    }
                }else{
                    // Get active network info (deprecated in API 29)
                    networkInfo = connMgr.getActiveNetworkInfo();
                    if(networkInfo != null){
                        String message = String.format("%s active network: %s", logPrefix, networkInfo.getTypeName());
                        Logger.d(message);
                        // Get network internet connection
                        if(networkInfo.isConnected()){
                            String internetMessage = String.format("%s active network is connect to internet.", logPrefix);
                            Logger.d(internetMessage);
                            if(withProxy){
                                // Get connection proxy setting
                                proxySetting = getActiveConnectionProxy(context);
                                // Get google.co.th web page
                                HttpsURLConnection conn = null;
                                try{
                                    URL googleHomePage = new URL("https://www.google.co.th");
                                    if(proxySetting.getHost().length() > 0){
                                        // Apply proxy setting to url connection object
                                        InetSocketAddress inetAddress = new InetSocketAddress(proxySetting.getHost(), proxySetting.getPort());
                                        Proxy proxy = new Proxy(Proxy.Type.HTTP, inetAddress);
                                        conn = (HttpsURLConnection)googleHomePage.openConnection(proxy);
                                    }else{
                                        conn = (HttpsURLConnection)googleHomePage.openConnection();
                                    }
                                    conn.setInstanceFollowRedirects(false);
                                    conn.setConnectTimeout(3000); // Timeout in 3 seconds.
                                    conn.setReadTimeout(3000); // Timeout in 3 seconds.
                                    conn.setUseCaches(false);
                                    conn.getInputStream();
                                    // Check response code
                                    if(conn.getResponseCode() == HttpsURLConnection.HTTP_OK){
                                        isAvailable = true;
                                    }
                                }catch(Exception pageEx){
                                    String errorMessage = logPrefix + " check internet connection fail (" + pageEx.getMessage() + ")";
                                    Logger.e(errorMessage);
                                }
                                // Disconnect from website
                                if(conn != null){
                                    conn.disconnect();
                                }
                            }else{
                                isAvailable = true;
                            }
                        }else{
                            // Not connect to internet
                            String errorMessage = logPrefix + " not connect to internet.";
                            Logger.e(errorMessage);
                        }
                    }else{
                        // No active connection
                    }
                }
            }else{
                // Cannot get connectivity manager object
                String errorMessage = logPrefix + " get ConnectivityManager object fail (null)";
                Logger.e(errorMessage);
            }
        }catch(Exception getConnectionProxyEx){
            // Fail for get active connection
            String errorMessage = logPrefix + " get ConnectivityManager object fail (" + getConnectionProxyEx.getMessage() + ")";
            Logger.e(errorMessage);
        }
        // Stays false unless one of the success assignments above was reached.
        return isAvailable;
    }

    // Check date is valid date or not ?
    public static boolean isValidDate(String dateFormat, String dateString){
        // A new formatter on each call keeps the caller's pattern apart from the shared fields.
        // SimpleDateFormat parses leniently by default, and parse(String) accepts a matching
        // prefix, so out-of-range fields roll over and trailing text is ignored; with "yyyy-MM-dd"
        // a month of 13 still returns true. Only a ParseException gives false; a malformed pattern
        // throws IllegalArgumentException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        try{
            sdf.parse(dateString);
            return true;
        }catch(ParseException e){
            return false;
        }
    }

    // Create date from string, with specified date format
    public static Date createDateFromString(String dateFormat, String dateString){
        // Same parsing rules as isValidDate, but returns the parsed Date read in the device time
        // zone, or null when the text cannot be parsed, so callers must null-check.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        try{
            Date createDate = sdf.parse(dateString);
            return createDate;
        }catch(ParseException dateParseEx){
            // Create date fail
            return null;
        }
    }

    // Create date from time string (use specified day, month,year which is (01-01-2016))
    public static Date createDateFromTimeString(String timeString){
        // Joins an HH:mm string with a fixed calendar day and zero seconds, so "07:45" becomes
        // "<fixed day> 07:45:00", and Dates built here differ only by time of day. Input that
        // already has seconds, such as "07:45:10", yields "...07:45:10:00"; prefix parsing ignores
        // the trailing ":00", so the seconds are kept. The result is read in the device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String fullDateString = "2016-01-01 " + timeString + ":00";
        try{
            Date createDate = sdf.parse(fullDateString);
            return createDate;
        }catch(ParseException dateParseEx){
            // Create date fail
            return null;
        }
    }

    // Create date from format string in UTC format
    public static Date createDateFromUTCDateTimeString(String dateString){
        // The pattern's Z is a literal, so the formatter is set to UTC to read the text as UTC,
        // and the returned Date is an absolute instant. Text without the trailing Z fails to match
        // the literal, and null is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try{
            Date createDate = sdf.parse(dateString);
            return createDate;
        }catch(ParseException dateParseEx){
            // Create date fail
            return null;
        }
    }

    // Format date object to yyyy-MM-dd for use in application
    public static String formatDateTimeAsAppDate(Date dateTime){
        if(dateTime != null){
            // Uses the shared formatter in the device time zone; a null date yields an empty
            // string rather than an exception.
            return appDateFormatter.format(dateTime);
        }else{
            return "";
        }
    }

    // Format yyyy-MM-dd string to date info object
    public static DsmnDateInfo getDateInfoFromAppDateString(String appDateString){
        // Splits by fixed positions of "yyyy-MM-dd": characters 0-3 are the year, 5-6 the month
        // and 8-9 the day, and the separators are never checked. An empty string returns the
        // DsmnDateInfo as constructed. A non-empty string shorter than ten characters throws
        // StringIndexOutOfBoundsException, and non-digit parts throw NumberFormatException. A
        // month written "07" is stored as 7.
        DsmnDateInfo resultDateInfo = new DsmnDateInfo();
        if(appDateString.length() > 0){
            String yearPart = appDateString.substring(0, 4);
            String monthPart = appDateString.substring(5, 7);
            String dayPart = appDateString.substring(8, 10);
            resultDateInfo.setYear(Integer.parseInt(yearPart));
            resultDateInfo.setMonth(Integer.parseInt(monthPart));
            resultDateInfo.setDay(Integer.parseInt(dayPart));
        }
        return resultDateInfo;
    }

    // Format date object to yyyy-MM-dd HH:mm:ss for use in application
    public static String formatDateTimeAsAppDateTime(Date dateTime){
        if(dateTime != null){
            // Local wall-clock time as yyyy-MM-dd HH:mm:ss; null gives an empty string.
            return appDateTimeFormatter.format(dateTime);
        }else{
            return "";
        }
    }

    // Format date object to ISO8601 format specifier (yyyy-MM-ddTHH:mm:ss.SSSZ)
    public static String formatDateAsISO8601(Date dateTime){
        if(dateTime != null){
            // The zone is set to UTC before each format, and the output ends in a literal Z. So
            // 09:05 local time in a UTC+7 zone is written with hour 02.
            utcDateTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return utcDateTimeFormatter.format(dateTime);
        }else{
            return "";
        }
    }

    // Format date object to HH:mm
    public static String formatDateAsShortTime(Date dateTime){
        if(dateTime != null){
            // Hour and minute only, on a 24-hour clock in the device time zone; null gives an
            // empty string.
            return appShortTimeFormatter.format(dateTime);
        }else{
            return "";
        }
    }

    // Hide soft keyboard
    public static void hideSoftKeyboard(Context context, Activity activity){
        // The keyboard is hidden only when the activity's window has a focused view, because
        // hideSoftInputFromWindow needs that view's window token; with no focus nothing happens. A
        // flags value of 0 does not limit the hide to implicitly shown keyboards.
        if(activity != null){
            if(activity.getWindow() != null){
                if(activity.getWindow().getCurrentFocus() != null){
                    InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
    }

    // Get local application directory path
    public static String getLocalAppDirPath(Context context){
        // Root of every path in this class. getExternalFilesDir returns null when shared storage
        // is unavailable, and the getAbsolutePath call then throws NullPointerException.
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    // Get local elder directory path
    public static String getLocalElderDirPath(Context context, String elderId){
        // Layout is <app dir>/elder/<elderId>. An empty elderId returns the shared elder folder
        // itself, so the voice, video and reminder helpers built on this path then point into that
        // shared folder.
        String elderSubDirPath = "elder";
        String elderPath = DsmnUtility.getLocalAppDirPath(context) + File.separator + elderSubDirPath;
        if(elderId.length() > 0){
            elderPath = elderPath + File.separator + elderId;
        }
        return elderPath;
    }

    // Get local elder contact directory path
    public static String getLocalElderContactDirPath(Context context, String elderId){
        String elderSubDirPath = "elder";
        String contactSubDirPath = "contact";
        // Unlike getLocalElderDirPath, the id is inserted unconditionally, so an empty elderId
        // leaves an empty path segment between elder and contact.
        String contactPath = DsmnUtility.getLocalAppDirPath(context) + File.separator + elderSubDirPath + File.separator + elderId + File.separator + contactSubDirPath;
        return contactPath;
    }

    // Get local elder drug directory
    public static String getLocalElderDrugDirPath(Context context, String elderId){
        String elderSubDirPath = "elder";
        String drugSubDirPath = "drug";
        // Same <app dir>/elder/<elderId>/<sub> shape as the contact path, with the sub-folder
        // drug; deleteElderDrugImage works in this folder.
        String drugPath = DsmnUtility.getLocalAppDirPath(context) + File.separator + elderSubDirPath + File.separator + elderId + File.separator + drugSubDirPath;
        return drugPath;
    }
    // Get local elder guess game directory
    public static String getLocalElderGuessGameDirPath(Context context, String elderId){
        String elderSubDirPath = "elder";
        String guessGameSubDirPath = "guess_game";
        // Guess-game files live in <app dir>/elder/<elderId>/guess_game;
        // deleteElderGuessGameQuestionImageFile creates the folder on demand.
        String guessGamePath = DsmnUtility.getLocalAppDirPath(context) + File.separator + elderSubDirPath + File.separator + elderId + File.separator + guessGameSubDirPath;
        return guessGamePath;
    }

    // Get local elder temp upload directory path
    public static String getLocalElderTempUploadDirPath(Context context, String elderId){
        String elderSubDirPath = "elder";
        String tempUploadSubDirPath = "temp_upload";
        // Per-elder scratch folder used by createTempFileForUpload and emptied by
        // deleteTempFileForUpload.
        String tempUploadPath = DsmnUtility.getLocalAppDirPath(context) + File.separator + elderSubDirPath + File.separator + elderId + File.separator + tempUploadSubDirPath;
        return tempUploadPath;
    }

    // Create temp image file for take a photo
    public static File createTakePhotoImageFile(Context context, boolean removeOldFile){
        // Returns a File handle for a fixed name directly under the app folder. No file is created
        // on disk; an old one is only removed when removeOldFile is true. Because the name is
        // fixed, each call addresses the same file, and a new capture replaces the previous one.
        // The name has no "_png", so createResizedImageFromFile writes JPEG when given this path
        // as its target.
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "createTakePhotoImageFile");
        File resultFile = null;
        String targetFilename = "take_photo_jpg";
        String localfileName = DsmnUtility.getLocalAppDirPath(context) + File.separator + targetFilename;
        try{
            resultFile = new File(localfileName);
            if(removeOldFile){
                if(resultFile.exists()){
                    // The boolean from delete is ignored, so a file that cannot be removed stays
                    // in place without a log entry.
                    resultFile.delete();
                }
            }
        }catch(Exception createImageEx){
            String errorMessage = logPrefix + "create file for take a photo fail.";
            Logger.e(errorMessage, createImageEx);
        }
        return resultFile;
    }

    // Create temp file for resized image file
    public static File createResizedImageFile(Context context, boolean removeOldFile){
        // Same fixed-name pattern as createTakePhotoImageFile, for the output of the resize step;
        // the name has no "_png", so createResizedImageFromFile writes JPEG into it.
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "createResizedImageFile");
        File resultFile = null;
        String targetFilename = "resized_image_jpg";
        String localfileName = getLocalAppDirPath(context) + File.separator + targetFilename;
        try{
            resultFile = new File(localfileName);
            if(removeOldFile){
                if(resultFile.exists()){
                    resultFile.delete();
                }
            }
        }catch(Exception createImageEx){
            String errorMessage = logPrefix + "create resized file fail.";
            Logger.e(errorMessage, createImageEx);
        }
        return resultFile;
    }

    // Create temp file only for upload to server
    public static File createTempFileForUpload(Context context, String elderId, String fileName, boolean removeOldFile){
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "createTempFileForUpload");
        File resultFile = null;
        // Unlike the fixed-name helpers, this one puts the caller's fileName inside the per-elder
        // temp_upload folder. removeOldFile clears every entry in that folder, nested folders
        // included, not just an older file of the same name. The folder itself is kept because
        // level 0 marks it as the root. The folder is not created here, so the caller must create
        // it before writing.
        String localTempDirPath = DsmnUtility.getLocalElderTempUploadDirPath(context, elderId);
        String localfileName = localTempDirPath + File.separator + fileName;
        try{
            // Remove all old file in directory
            if(removeOldFile){
                File directory = new File(localTempDirPath);
                // If the folder does not exist yet, deleteDirectoryRecursive treats the path as a
                // file, and its delete has nothing to remove.
                DsmnUtility.deleteDirectoryRecursive(directory, 0);
            }
            // Create new file for upload
            resultFile = new File(localfileName);
        }catch(Exception createImageEx){
            String errorMessage = logPrefix + "create temp file for upload fail.";
            Logger.e(errorMessage, createImageEx);
        }
        return resultFile;
    }

    // Create temp file for store content image after crop
    public static File createCroppedImageFile(Context context, boolean removeOldFile){
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "createCroppedImageFile");
        File resultFile = null;
        // Fixed target for cropped images, again without "_png", so re-encoding it through
        // createResizedImageFromFile writes JPEG.
        String targetFilename = "cropped_image_jpg";
        String localfileName = getLocalAppDirPath(context) + File.separator + targetFilename;
        try{
            resultFile = new File(localfileName);
            if(removeOldFile){
                if(resultFile.exists()){
                    resultFile.delete();
                }
            }
        }catch(Exception createImageEx){
            String errorMessage = logPrefix + "create cropped file fail.";
            Logger.e(errorMessage, createImageEx);
        }
        return resultFile;
    }

    // Calculate in sample size for resize bitmap ( must be power of 2 )
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // Halves the source dimensions first, then doubles inSampleSize while the halved size
        // divided by it still covers both requested dimensions. For a 4000x3000 source and a
        // 1024x768 request the halves are 2000x1500; at 1 both cover, so the size becomes 2;
        // 1500/2 = 750 is below 768, so 2 is returned and the decode comes out near 2000x1500. The
        // decoded image stays at least as large as the request, and can be much larger. A source
        // inside the request returns 1. outWidth and outHeight must already be filled by a
        // bounds-only decode.
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if(height > reqHeight||width > reqWidth){
            final int heightRatio = height/2;
            final int widthRatio = width/2;
            while((heightRatio/inSampleSize) >= reqHeight&&(widthRatio/inSampleSize) >= reqWidth){
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // Get real file path from image uri
    public static String getImageRealPathFromUri(Context context,  Uri contentURI){
        // Resolves a content URI to a file path through the media store's DATA column, trying in
        // turn four sources. First, for a document URI, the image id from the document id is
        // looked up in the external images table. Next the URI itself is queried, then the raw id
        // string is used as a path. Last, the URI's own path is used when everything before gave
        // null or empty. A document id "image:42" yields id "42" for the _ID lookup.
        // loadInBackground is called directly, so these queries run on the calling thread.
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "getImageRealPathFromUri");
        String  resultPath = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            String docId;
            String[] colsName;
            Uri imageUri;
            String[] imageIdStrArr;
            String imageIdStr;
            String selStr;
            String[] selArgs;
            Cursor cursor;
            int columnIndex;
            boolean queryFound;
            CursorLoader cursorLoader;
            int dataColumnIndex;
            boolean foundImageInMediaStore = false;
            boolean isDcumentUri = DocumentsContract.isDocumentUri(context, contentURI);
            if(isDcumentUri){
                Logger.d(logPrefix + "document-uri=true");
                // Get image id
                docId = DocumentsContract.getDocumentId(contentURI);
                // Document ids are expected as "type:id". An id without a colon is used whole.
                imageIdStrArr = docId.split(":");
                imageIdStr = (imageIdStrArr.length > 1) ? imageIdStrArr[1] : docId;
                Logger.d(logPrefix + "id=" + imageIdStr);
                // Query image from media store
                colsName = new String[]{MediaStore.Images.Media.DATA};
                imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                selStr = MediaStore.Images.Media._ID + "=?";
                selArgs = new String[]{imageIdStr};
                // The selection uses a ? placeholder with the id as its argument, so the id is
                // bound as a value rather than spliced into the query text. Only moveToFirst
                // decides whether a row was found.
                cursor = context.getContentResolver().query(imageUri, colsName, selStr, selArgs, null);
                columnIndex = cursor.getColumnIndex(colsName[0]);
                if(cursor.moveToFirst()) {
                    Logger.d(logPrefix + "found document uri id in media store.");
                    resultPath = cursor.getString(columnIndex);
                    // A row whose DATA value is null counts as not found, so the fallbacks below
                    // still run.
                    foundImageInMediaStore = (resultPath != null);
                }
                cursor.close();
                if(foundImageInMediaStore){
                    // Image found
                }else{
                    // Image not found from media store, then try to query again with path only.
                    Logger.d(logPrefix + "not found document uri id in media store.");
                    queryFound = false;
                    colsName = new String[]{MediaStore.Images.Media.DATA};
                    // The second attempt queries the document URI itself for DATA. getColumnIndex
                    // returns -1 when the provider lacks that column, and that case is treated as
                    // an empty result instead of throwing.
                    cursorLoader = new CursorLoader(context, contentURI, colsName, null, null, null);
                    Cursor dataCursor = cursorLoader.loadInBackground();
                    if(dataCursor != null) {
                        dataColumnIndex = dataCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if(dataColumnIndex != -1 && dataCursor.moveToFirst()){
                            resultPath = dataCursor.getString(dataColumnIndex);
                            queryFound = true;
                        }else{
                            Logger.d(logPrefix + "not found document uri in media store.");
                        }
                        dataCursor.close();
                    }
                    if(queryFound){
                        // Image for document uri found.
                    }else{
                        // Use image id as full path
                        Logger.d(logPrefix + "not found image uri in media store.");
                        // Last resort: the image id taken from the document id is used as the
                        // path.
                        resultPath = imageIdStr;
                    }
                }
            }else{
                Logger.d(logPrefix + "document-uri=false");
                colsName = new String[]{MediaStore.Images.Media.DATA};
                // For non-document URIs the provider is queried directly. getColumnIndexOrThrow
                // throws IllegalArgumentException when DATA is absent, and the moveToFirst result
                // is not checked, so this branch expects the provider to expose DATA and return at
                // least one row.
                cursorLoader = new CursorLoader(context, contentURI, colsName, null, null, null);
                Cursor dataCursor = cursorLoader.loadInBackground();
                if(dataCursor != null) {
                    dataColumnIndex = dataCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    dataCursor.moveToFirst();
                    resultPath = dataCursor.getString(dataColumnIndex);
                    dataCursor.close();
                }
            }
        }else{
            // Releases before KitKat have no document URIs, so only the direct query runs, with
            // the same expectations as the non-document branch above.
            String[] colsName = new String[]{MediaStore.Images.Media.DATA};
            CursorLoader cursorLoader = new CursorLoader(context, contentURI, colsName, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();
            if(cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                resultPath = cursor.getString(columnIndex);
                cursor.close();
            }
        }
        // Check result path
        if(resultPath == null || resultPath.length() == 0){
            Logger.d(logPrefix + "cannot get path from specified uri.");
            resultPath = contentURI.getPath();
        }
        return resultPath;
    }

    // Get real file path from video uri
    public static String getVideoRealPathFromUri(Context context,  Uri contentURI){
        // Video counterpart of getImageRealPathFromUri that keeps only the media store lookups.
        // Document URIs query the external video table by the id after the colon, and other URIs
        // are queried directly. There are no further fallbacks, so an unmatched document id
        // returns the initial empty string, and a null DATA value is returned as null.
        String  resultPath = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if(DocumentsContract.isDocumentUri(context, contentURI)){
                // Get video id
                String docId = DocumentsContract.getDocumentId(contentURI);
                String[] docIdParts = docId.split(":");
                // Ids without a colon are used whole, as in the image helper.
                String videoId = docIdParts.length > 1 ? docIdParts[1] : docId;
                // Query video from media store
                String[] colsName = new String[]{MediaStore.Video.Media.DATA};
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String selStr = MediaStore.Video.Media._ID + "=?";
                String[] selArgs = new String[]{videoId};
                Cursor cursor = context.getContentResolver().query(videoUri, colsName, selStr, selArgs, null);
                int columnIndex = cursor.getColumnIndex(colsName[0]);
                if(cursor.moveToFirst()) {
                    resultPath = cursor.getString(columnIndex);
                }
                cursor.close();
            }else{
                String[] colsName = new String[]{MediaStore.Video.Media.DATA};
                CursorLoader cursorLoader = new CursorLoader(context, contentURI, colsName, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                if(cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    cursor.moveToFirst();
                    resultPath = cursor.getString(columnIndex);
                    cursor.close();
                }
            }
        }else{
            String[] colsName = new String[]{MediaStore.Video.Media.DATA};
            CursorLoader cursorLoader = new CursorLoader(context, contentURI, colsName, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();
            if(cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();
                resultPath = cursor.getString(columnIndex);
                cursor.close();
            }
        }
        return resultPath;
    }

    // Get real file path from audio uri
    public static String getAudioRealPathFromUri(Context context,  Uri contentURI){
        // Audio counterpart with the same steps and results as getVideoRealPathFromUri, using the
        // audio table and its _ID and DATA columns.
        String  resultPath = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if(DocumentsContract.isDocumentUri(context, contentURI)){
                // Get audio id
                String docId = DocumentsContract.getDocumentId(contentURI);
                String[] docIdParts = docId.split(":");
                String audioId = docIdParts.length > 1 ? docIdParts[1] : docId;
                // Query audio from media store
                String[] colsName = new String[]{MediaStore.Audio.Media.DATA};
                Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String selStr = MediaStore.Audio.Media._ID + "=?";
                String[] selArgs = new String[]{audioId};
                Cursor cursor = context.getContentResolver().query(audioUri, colsName, selStr, selArgs, null);
                int columnIndex = cursor.getColumnIndex(colsName[0]);
                if(cursor.moveToFirst()) {
                    resultPath = cursor.getString(columnIndex);
                }
                cursor.close();
            }else{
                String[] colsName = new String[]{MediaStore.Audio.Media.DATA};
                CursorLoader cursorLoader = new CursorLoader(context, contentURI, colsName, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                if(cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    cursor.moveToFirst();
                    resultPath = cursor.getString(columnIndex);
                    cursor.close();
                }
            }
        }else{
            String[] colsName = new String[]{MediaStore.Audio.Media.DATA};
            CursorLoader cursorLoader = new CursorLoader(context, contentURI, colsName, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();
            if(cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                cursor.moveToFirst();
                resultPath = cursor.getString(columnIndex);
                cursor.close();
            }
        }
        return resultPath;
    }

    // Create resized image file from file path
    public static void createResizedImageFromFile(Context context, Uri sourceUri, String targetFilename, int width, int height) throws DsmnException{
        // Works in four stages that use targetFilename as both scratch copy and final output. It
        // copies the URI's bytes to targetFilename and reads their EXIF orientation, decodes only
        // the bounds, decodes the pixels at a power-of-two sample size, then rotates or mirrors
        // per EXIF and overwrites targetFilename with the re-encoded bitmap. isError gates each
        // stage, so the first failure skips the rest. errorMessage and errorTrace hold the text
        // for the exception thrown at the end. width and height describe a landscape box that is
        // swapped for portrait sources.
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "createResizedImageFromFile");
        boolean isError = false;
        String errorMessage = "";
        String errorTrace = "";
        Logger.d(logPrefix + "source uri path=" + sourceUri.getPath());
        Logger.d(logPrefix + "uri scheme=" + sourceUri.getScheme());
        // Read selected file
        InputStream inStream = null;
        OutputStream outStream = null;
        int imageOrientation = 0;
        try{
            // Create read stream
            inStream = context.getContentResolver().openInputStream(sourceUri);
            // Create output stream
            File outFile = new File(targetFilename);
            // The target is opened for writing before anything is decoded, so an existing file at
            // that path is replaced by the raw copy even if a later stage fails.
            outStream = new FileOutputStream(outFile);
            // Copy data
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is written with its actual length, so the last partial chunk is not padded.
            while((len = inStream.read(buf)) > 0){
                outStream.write(buf, 0, len);
            }
            // Both streams are closed here so the EXIF reader below sees the complete file; the
            // finally block repeats the close for the failure paths.
            inStream.close();
            outStream.close();
            // Get image orientation
            ExifInterface exif = new ExifInterface(targetFilename);
            // Orientation is read from the copy before re-encoding, because the bitmap written
            // later does not carry the source's EXIF data. A missing tag reads as
            // ORIENTATION_NORMAL, which the switch below treats as no rotation.
            imageOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Logger.d(logPrefix + "orientation=" + Integer.toString(imageOrientation));
        }catch(FileNotFoundException fileReadEx){
            // These two catches only set the flag and log, leaving errorMessage and errorTrace at
            // their empty starting values, so the exception thrown at the end then carries empty
            // text.
            isError = true;
            Logger.e(logPrefix + "read source file fail.", fileReadEx);
        }catch(IOException fileIOEx){
            isError = true;
            Logger.e(logPrefix + "read source file fail.", fileIOEx);
        }finally{
            if(inStream != null){
                try{
                    inStream.close();
                }catch(IOException closeEx){
                    // Do nothing.
                }
            }
            if(outStream != null){
                try{
                    outStream.close();
                }catch(IOException closeEx){
                    // Do nothing.
                }
            }
        }
        // Decode source file.
        int reqWidth = width;
        int reqHeight = height;
        Bitmap resultBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
        // pixels, so large sources can be measured cheaply. The same options object is reused for
        // the pixel decode once the flag is cleared.
        options.inJustDecodeBounds = true;
        if(isError == false){
            try {
                BitmapFactory.decodeFile(targetFilename, options);
            } catch (OutOfMemoryError outMemoryEx){
                errorMessage = "decode source file for getting image dimension fail (Out of memory).";
                errorTrace = DsmnUtility.createTraceMessage("get source file info", "");
                isError = true;
                Logger.e(logPrefix + errorMessage, outMemoryEx);
            } catch (Exception decodeEx){
                errorMessage = "decode source file for getting image dimension fail (" + decodeEx.getMessage() + ").";
                errorTrace = DsmnUtility.createTraceMessage("get source file info", "");
                isError = true;
                Logger.e(logPrefix + errorMessage, decodeEx);
            }
        }
        // Check decode result
        if(isError == false){
            Logger.d(logPrefix + "source image width=" + Integer.toString(options.outWidth));
            Logger.d(logPrefix + "source image height=" + Integer.toString(options.outHeight));
            // Square and portrait sources swap the requested box: width 1024 and height 768 become
            // 768 wide by 1024 high for a 3000x4000 photo, so long side is compared with long
            // side.
            if(options.outWidth <= options.outHeight){
                reqWidth = height;
                reqHeight = width;
            }
            Logger.d(logPrefix + "target image width=" + Integer.toString(reqWidth));
            Logger.d(logPrefix + "target image height=" + Integer.toString(reqHeight));
            // Check source image require re-size or not
            if((options.outWidth > reqWidth)||(options.outHeight > reqHeight)){
                // Re-size image
                options.inSampleSize = DsmnUtility.calculateInSampleSize(options, reqWidth, reqHeight);
                Logger.d(logPrefix + "in sample size=" + Integer.toString(options.inSampleSize));
                // Clearing inJustDecodeBounds switches decodeFile from measuring to allocating
                // pixels. inSampleSize stays as calculateInSampleSize set it, so a 4000x3000
                // source sampled by 2 decodes to about 2000x1500.
                options.inJustDecodeBounds = false;
                Bitmap resizedBitmap = null;
                try {
                    resizedBitmap = BitmapFactory.decodeFile(targetFilename, options);
                    // decodeFile reports an unreadable or unsupported file by returning null
                    // rather than throwing, so null is checked apart from the catches.
                    if(resizedBitmap == null){
                        isError = true;
                        errorMessage = "decode source fail (Bitmap is null).";
                        errorTrace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");
                        Logger.e(logPrefix + errorMessage);
                    }
                } catch (OutOfMemoryError outMemoryEx){
                    isError = true;
                    errorMessage = "decode source fail (Out of memory).";
                    errorTrace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");
                    Logger.e(logPrefix + errorMessage);
                } catch (Exception decodeEx){
                    isError = true;
                    errorMessage = "decode source file fail (" + decodeEx.getMessage() + ").";
                    errorTrace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");
                    Logger.e(logPrefix + errorMessage);
                }
                if(isError == false){
                    Logger.d(logPrefix + "resized image width=" + Integer.toString(resizedBitmap.getWidth()));
                    Logger.d(logPrefix + "resized image height=" + Integer.toString(resizedBitmap.getHeight()));
                    // Decode file again with sample size.
                    resizedBitmap.recycle();
                    resizedBitmap = null;
                    try {
                        resultBitmap = BitmapFactory.decodeFile(targetFilename, options);
                        if(resultBitmap == null){
                            isError = true;
                            errorMessage = "decode source fail (Bitmap is null).";
                            errorTrace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");
                            Logger.e(logPrefix + errorMessage);
                        }
                    } catch (OutOfMemoryError outMemoryEx){
                        isError = true;
                        errorMessage = "decode source fail (Out of memory).";
                        errorTrace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");
                        Logger.e(logPrefix + errorMessage);
                    } catch (Exception decodeEx){
                        isError = true;
                        errorMessage = "decode source file fail (" + decodeEx.getMessage() + ").";
                        errorTrace = DsmnUtility.createTraceMessage("re-decode file with sample size", "");
                        Logger.e(logPrefix + errorMessage);
                    }
                }
            }else{
                // Sources already inside the box decode at full size with a sample of 1.
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                try{
                    resultBitmap = BitmapFactory.decodeFile(targetFilename, options);
                    if(resultBitmap == null){
                        // Decode Bitmap fail
                        isError = true;
                        errorMessage = "decode source fail (Bitmap is null).";
                        errorTrace = DsmnUtility.createTraceMessage("re-decode file with sample size=1", "");
                        Logger.e(logPrefix + errorMessage);
                    }
                } catch (OutOfMemoryError outMemoryEx){
                    isError = true;
                    errorMessage = "decode source fail (Out of memory).";
                    errorTrace = DsmnUtility.createTraceMessage("re-decode file with sample size=1", "");
                    Logger.e(logPrefix + errorMessage);
                } catch (Exception decodeEx){
                    isError = true;
                    errorMessage = "decode source file fail (" + decodeEx.getMessage() + ").";
                    errorTrace = DsmnUtility.createTraceMessage("re-decode file with sample size=1", "");
                    Logger.e(logPrefix + errorMessage);
                }
            }
        }
        // Rotate image if required, then save to file
        if(isError == false){
            // Decoded bitmap must be cleared when an error occurs before it is released
            boolean isRequireClearInputBitmap = true;
            // errStep and parentStep are updated as the save goes on, so a catch can report the
            // stage and sub-step reached, such as "save resized image to file (create output
            // stream)".
            String errStep = "fix image orientation";
            String parentStep = "get exif interface data";
            FileOutputStream imageOutStream;
            try{
                Matrix matrix = new Matrix();
                boolean isRequireRotate = true;
                // Maps each EXIF orientation to a matrix. Pure rotations use setRotate; the
                // mirrored variants combine a rotation with a horizontal flip through
                // postScale(-1, 1); ORIENTATION_FLIP_HORIZONTAL is a flip alone. UNDEFINED, NORMAL
                // and any other value mean no transform, so the bitmap is saved as decoded.
                switch(imageOrientation)
                {
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        isRequireRotate = false;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        matrix.preRotate(90);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.preRotate(180);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        // A rotation of -90 degrees is a quarter turn counter-clockwise, the
                        // inverse of the ROTATE_90 case.
                        matrix.setRotate(-90);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.preRotate(-90);
                        matrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.setScale(-1, 1);
                        break;
                    default:
                        isRequireRotate = false;
                        break;
                }
                // Check rotate required
                if(isRequireRotate == false){
                    // Image not required rotate, save resized image to file
                    errStep = "save resized image to file";
                    try{
                        // Remove old file
                        parentStep = "delete old file";
                        Logger.d(logPrefix + "output file path=" + targetFilename);
                        // The existing file, which at this point holds the raw copied source, is
                        // deleted before the path is reopened for the encoded bitmap.
                        File outFile = new File(targetFilename);
                        if(outFile.exists()){
                            outFile.delete();
                        }
                        // Create output stream
                        parentStep = "create output stream";
                        imageOutStream = new FileOutputStream(targetFilename);
                        // indexOf with a negative start searches from the beginning. The format is
                        // PNG only when "_png" occurs after the first character, as in
                        // ".../photo_png", and JPEG otherwise, including names such as
                        // "cropped_image_jpg".
                        int pngIndex = targetFilename.indexOf("_png", -1);
                        // Compress image
                        if(pngIndex > 0){
                            parentStep = "compress bitmap to png image";
                            // Quality 100 is passed for both formats; PNG ignores the value
                            // because it is lossless, and JPEG takes it as maximum quality.
                            if(resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOutStream) == false){
                                isError = true;
                                errorMessage = "save resized image to png file fail.";
                                errorTrace = DsmnUtility.createTraceMessage("save resized image to file", "compress bitmap to png image");
                                Logger.e(logPrefix + errorMessage);
                            }
                        }else{
                            parentStep = "compress bitmap to jpg image";
                            if(resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream) == false){
                                isError = true;
                                errorMessage = "save resized image to jpg file fail.";
                                errorTrace = DsmnUtility.createTraceMessage("save resized image to file", "compress bitmap to jpg image");
                                Logger.e(logPrefix + errorMessage);
                            }
                        }
                        // The bitmap is recycled right after compressing and the flag cleared, so
                        // the catches below do not recycle it a second time.
                        resultBitmap.recycle();
                        isRequireClearInputBitmap = false;
                        try{
                            // A close failure is recorded only when no earlier error was, so a
                            // compress error message is not replaced.
                            imageOutStream.close();
                        } catch (Exception closeEx) {
                            if(isError == false){
                                isError = true;
                                errorMessage = "close file output stream fail(" + closeEx.getMessage() + ")";
                                errorTrace = DsmnUtility.createTraceMessage("save resized image to file", "close output file stream");
                                Logger.e(logPrefix + errorMessage, closeEx);
                            }
                        }
                    } catch (IOException fileWriteEx) {
                        isError = true;
                        errorMessage = "save resized image to file fail(" + fileWriteEx.getMessage() + ")";
                        errorTrace = DsmnUtility.createTraceMessage(errStep, parentStep);
                        Logger.e(logPrefix + errorMessage, fileWriteEx);
                        if(isRequireClearInputBitmap){
                            resultBitmap.recycle();
                        }
                    } catch (Exception fileWriteEx) {
                        isError = true;
                        errorMessage = "save resized image to file fail(" + fileWriteEx.getMessage() + ")";
                        errorTrace = DsmnUtility.createTraceMessage(errStep, parentStep);
                        Logger.e(logPrefix + errorMessage, fileWriteEx);
                        if(isRequireClearInputBitmap){
                            resultBitmap.recycle();
                        }
                    }
                }else{
                    // Rotate image
                    try {
                        Logger.d(logPrefix + "rotate image.");
                        // createBitmap with the matrix and filtering on produces a transformed
                        // copy. The source is recycled once the copy exists and
                        // isRequireClearInputBitmap is cleared, so later catches recycle only the
                        // bitmap still live, tracked by isRequireClearRotatedBitmap.
                        Bitmap sourceBitmap = resultBitmap;
                        resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                        sourceBitmap.recycle();
                        sourceBitmap = null;
                        isRequireClearInputBitmap = false;
                        // Check result
                        if (resultBitmap == null) {
                            isError = true;
                            errorMessage = "rotate image fail (Bitmap is null).";
                            errorTrace = DsmnUtility.createTraceMessage(errStep, parentStep);
                            Logger.e(logPrefix + errorMessage);
                        }else{
                            errStep = "save rotated image to file";
                            boolean isRequireClearRotatedBitmap = true;
                            try{
                                // Remove old file
                                parentStep = "delete old file";
                                Logger.d(logPrefix + "output file path=" + targetFilename);
                                File outFile = new File(targetFilename);
                                if(outFile.exists()){
                                    outFile.delete();
                                }
                                // Create output stream
                                parentStep = "create output stream";
                                // Same delete, reopen and format choice as the unrotated branch,
                                // applied to the rotated bitmap.
                                imageOutStream = new FileOutputStream(targetFilename);
                                int pngIndex = targetFilename.indexOf("_png", -1);
                                // Compress image
                                if(pngIndex > 0){
                                    parentStep = "compress bitmap to png image";
                                    if(resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOutStream) == false){
                                        isError = true;
                                        errorMessage = "save rotated image to png file fail.";
                                        errorTrace = DsmnUtility.createTraceMessage("save rotated image to file", "compress bitmap to png image");
                                        Logger.e(logPrefix + errorMessage);
                                    }
                                }else{
                                    parentStep = "compress bitmap to jpg image";
                                    if(resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream) == false){
                                        isError = true;
                                        errorMessage = "save rotated image to jpg file fail.";
                                        errorTrace = DsmnUtility.createTraceMessage("save rotated image to file", "compress bitmap to jpg image");
                                        Logger.e(logPrefix + errorMessage);
                                    }
                                }
                                resultBitmap.recycle();
                                isRequireClearRotatedBitmap = false;
                                try{
                                    imageOutStream.close();
                                } catch (Exception closeEx) {
                                    if(isError == false){
                                        isError = true;
                                        errorMessage = "close file output stream fail(" + closeEx.getMessage() + ")";
                                        errorTrace = DsmnUtility.createTraceMessage("save rotated image to file", "close output file stream");
                                        Logger.e(logPrefix + errorMessage, closeEx);
                                    }
                                }
                            } catch (IOException fileWriteEx) {
                                isError = true;
                                errorMessage = "save rotated image to file fail(" + fileWriteEx.getMessage() + ")";
                                errorTrace = DsmnUtility.createTraceMessage(errStep, parentStep);
                                Logger.e(logPrefix + errorMessage, fileWriteEx);
                                if(isRequireClearRotatedBitmap){
                                    resultBitmap.recycle();
                                }
                            } catch (Exception fileWriteEx) {
                                isError = true;
                                errorMessage = "save rotated image to file fail(" + fileWriteEx.getMessage() + ")";
                                errorTrace = DsmnUtility.createTraceMessage(errStep, parentStep);
                                Logger.e(logPrefix + errorMessage, fileWriteEx);
                                if(isRequireClearRotatedBitmap){
                                    resultBitmap.recycle();
                                }
                            }
                        }
                    } catch (OutOfMemoryError outMemoryEx) {
                        // Building the rotated copy allocates a second full bitmap, so out of
                        // memory is caught here. The decoded input is recycled only if it was not
                        // already released.
                        isError = true;
                        errorMessage = "rotate image fail (Out of memory)";
                        errorTrace = DsmnUtility.createTraceMessage(errStep, parentStep);
                        Logger.e(logPrefix + errorMessage, outMemoryEx);
                        if(isRequireClearInputBitmap){
                            resultBitmap.recycle();
                        }
                    } catch (Exception rotateImageEx) {
                        isError = true;
                        errorMessage = "rotate image fail (" + rotateImageEx.getMessage() + ")";
                        errorTrace = DsmnUtility.createTraceMessage(errStep, parentStep);
                        Logger.e(logPrefix + errorMessage, rotateImageEx);
                        if(isRequireClearInputBitmap){
                            resultBitmap.recycle();
                        }
                    }
                }
            } catch (Exception rotateEx) {
                isError = true;
                errorMessage = "fix image rotation fail (" + rotateEx.getMessage() + ")";
                errorTrace = DsmnUtility.createTraceMessage(errStep, parentStep);
                Logger.e(logPrefix + errorMessage, rotateEx);
                if(isRequireClearInputBitmap){
                    resultBitmap.recycle();
                }
            }
        }
        if(isError){
            // Every stage reports through one DsmnException, built with a fixed code string, the
            // log prefix as source and the stage trace. When nothing failed, the method returns
            // normally with the result left in targetFilename.
            DsmnException dsmnEx = new DsmnException(errorMessage, "DSMNI0008", logPrefix, errorTrace);
            throw dsmnEx;
        }
    }

    // Get robot serial no from ejabberd push notification node path
    public static String geRobotSerialNoFromPushNotificationNode(String nodePath){
        // Returns the text before the first dot, so "SN001.push.app" gives "SN001"; this reverses
        // createEjabberdPushNodeName for serials without dots. A path with no dot makes indexOf
        // return -1, and substring then throws StringIndexOutOfBoundsException.
        return nodePath.substring(0, nodePath.indexOf("."));
    }

    // Create ejabberd push notification node jid
    public static String createEjabberdPushNodeName(String robotSerialNo, String appId){
        // Node names follow "<serial>.push.<appId>", so "SN001" and "app" give "SN001.push.app";
        // geRobotSerialNoFromPushNotificationNode reads the serial back from the part before the
        // first dot.
        return (robotSerialNo + ".push." + appId);
    }

    // Create ejabberd jid
    public static String createEjabberdJid(String userName, String domainName){
        // Joins user and domain as "user@domain" without checking either part.
        return (userName + "@" + domainName);
    }

    // Delete temp files for upload
    public static void deleteTempFileForUpload(Context context, String elderId){
        // Empties the per-elder temp_upload folder but keeps the folder itself, since
        // deleteDirectoryRecursive is called with level 0; failures are only logged.
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "deleteTempFileForUpload");
        // Delete temp file for upload
        String localTempDirPath = DsmnUtility.getLocalElderTempUploadDirPath(context, elderId);
        try {
            File directory = new File(localTempDirPath);
            DsmnUtility.deleteDirectoryRecursive(directory, 0);
        } catch(Exception exceptionDelFile){
            Logger.e(logPrefix + "delete temp file for upload fail.", exceptionDelFile);
        }
    }

    // Delete directory and all subdir, file.
    public static void deleteDirectoryRecursive(File directory, int levelFromRoot){
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "deleteDirectoryRecursive");
        // levelFromRoot decides only whether this folder is removed after its contents. The root
        // call passes 0 and keeps itself; each recursive call passes 1, so nested folders are
        // emptied and then deleted. A path that is not a directory, including one that does not
        // exist, is deleted as a file.
        if (directory.isDirectory()){
            Logger.d(logPrefix + "directory name=" + directory.getPath());
            // list() returns bare names, so each one is resolved against the folder before it is
            // tested and deleted.
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++){
                File currentFile = new File(directory, children[i]);
                if(currentFile.isDirectory()){
                    deleteDirectoryRecursive(currentFile, 1);
                }else{
                    //Delete the files in that directory
                    boolean isDeleted = currentFile.delete();
                    if(isDeleted == false){
                        Logger.e(logPrefix + "filename=" + currentFile.getName() + ", " + "delete file fail.");
                    }else{
                        Logger.d(logPrefix + "filename=" + currentFile.getPath() + ", " + "file deleted.");
                    }
                }
            }
            // Delete folder
            if(levelFromRoot > 0){
                // The result of delete is not checked, so a folder that still holds a file that
                // could not be removed stays on disk.
                directory.delete();
                Logger.d(logPrefix + "directory name=" + directory.getPath() + ", " + "directory deleted.");
            }
        }else{
            // Delete file.
            directory.delete();
            Logger.d(logPrefix + "filename=" + directory.getPath() + ", " + "file deleted.");
        }
    }

    // Build file name without dot ( replace . with _ )
    public static String getFileNameNoExt(String fileName){
        // Replaces every dot, not only the last: replaceAll takes a regular expression, and the
        // escaped dot matches literally, so "photo.v2.jpg" becomes "photo_v2_jpg". The reminder
        // file helpers pass names through this, so "a.jpg" and "a_jpg" resolve to the same file.
        return fileName.replaceAll("\\.", "_");
    }

    // Build stack trace string
    public static String buildStackTraceString(StackTraceElement[] traceElements){
        // Each element is followed by a newline and the whole block is wrapped in parentheses, so
        // two frames give "(frame1\nframe2\n)". A null or empty array yields an empty string with
        // no parentheses.
        StringBuilder resultString = new StringBuilder();
        if(traceElements != null){
            int arrLen = traceElements.length;
            if(arrLen > 0){
                for (StackTraceElement traceElement : traceElements) resultString.append(traceElement.toString()).append('\n');
            }
        }
        // Check result
        if(resultString.length() > 0){
            resultString.insert(0, "(").append(")");
        }
        return resultString.toString();
    }

    // Get application file provider authority
    public static String getApplicationFileProvider(String packageName){
        // Appends ".provider" to the package name, so "com.example.app" gives
        // "com.example.app.provider".
        return new String(packageName + ".provider");
    }

    // Convert UTC date time (yyyy-MM-dd'T'HH:mm:ss.SSSZ) to local
    public static String convertUTCToLocalDateTime(String dateTimeString, String localFormat){
        // Parses the UTC text with the literal-Z pattern in the UTC zone, then formats that
        // instant with the caller's pattern in the device zone and default locale. A value at
        // 00:30:00.000Z with pattern "HH:mm" in a UTC+7 zone gives "07:30". Text that cannot be
        // parsed returns an empty string; a malformed localFormat throws IllegalArgumentException
        // to the caller.
        String result = "";
        // Convert datetime string to date object ( string format is UTC )
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateTime;
        try {
            dateTime = sdf.parse(dateTimeString);
            // Convert to local timezone
            SimpleDateFormat sdfLocal = new SimpleDateFormat(localFormat, Locale.getDefault());
            result = sdfLocal.format(dateTime);
        } catch (ParseException dateParseEx) {
            // Do nothing.
        }
        return result;
    }

    // Get file extension from file name
    public static String getFileExtension(String filename){
        String result = "";
        // lastIndexOf picks the final dot, and index > 0 skips names whose only dot is the first
        // character, so ".hidden" has no extension. Extensions longer than five characters are
        // dropped: "clip.jpeg" gives "jpeg", while "data.backup01" gives "". A trailing dot gives
        // an empty extension.
        int index = filename.lastIndexOf(".");
        if(index > 0){
            result = filename.substring(index + 1);
            if(result.length() > 5){
                // Not valid extension
                result = "";
            }
        }
        return result;
    }

    // Create unique filename for thumbnail file
    public static String createUniqueThumbnailFilename(String fileId, String fileName){
        String result;
        // Joins the id and the lower-cased extension with underscores, so the result has no dot:
        // ("F9", "pic.PNG") gives "F9_thumb_png", and a name without a usable extension gives
        // "F9_thumb".
        String extension = getFileExtension(fileName);
        if(extension.length() > 0){
            result = fileId + "_thumb_" + extension.toLowerCase();
        }else{
            result = fileId + "_thumb";
        }
        return result;
    }

    // Create unique filename for thumbnail file from only fileId ( no file extension )
    public static String createUniqueThumbnailFilenameFromFileId(String fileId){
        String result;
        // Produces the prefix shared by every name createUniqueThumbnailFilename builds for the
        // same id, which lets findFileNameInDirectory find a thumbnail whatever its extension
        // suffix.
        result = fileId + "_thumb";
        return result;
    }

    // Get local elder content directory path
    public static String getLocalElderContentDirPath(Context context, String elderId){
        // Layout is <app dir>/elder/<elderId>/content; its backup subfolder holds the copies made
        // by backupElderDownloadedContentImage.
        return getLocalAppDirPath(context) + File.separator + "elder" + File.separator + elderId + File.separator + "content";
    }

    // Create local directory if not exist
    public static boolean createLocalDirectory(String dirPath){
        // Returns true only when the path ends up as a directory. An existing directory passes and
        // an existing regular file fails. A missing path is created with mkdirs, parents included,
        // and then checked again, so the mkdirs result itself is not needed.
        boolean result = false;
        File f;
        f = new File(dirPath);
        if(f.exists()){
            // Check is directory ?
            if(f.isDirectory()){
                result = true;
            }
        }else{
            f.mkdirs();
            // Double check
            f = new File(dirPath);
            if(f.exists()){
                if(f.isDirectory()){
                    result = true;
                }
            }
        }
        return result;
    }

    // Copy local file
    public static boolean copyLocalFile(String srcFilePath, String destFilePath){
        boolean result = false;
        boolean isError = false;
        File f = new File(destFilePath);
        // An existing destination counts as success without any copy or comparison, so this never
        // overwrites; callers that need fresh content must delete the destination first.
        if(f.exists() == false){
            InputStream in = null;
            OutputStream out = null;
            try{
                in = new FileInputStream(srcFilePath);
                out = new FileOutputStream(destFilePath);
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream; each chunk is written with its actual length.
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();
            }catch (Exception ex){
                // Any failure, a missing source included, marks the copy as failed. The streams
                // are then closed in finally, and the destination is deleted below so no partial
                // file is left.
                isError = true;
            } finally {
                // Close stream if any error occur
                if(in != null){
                    try{
                        in.close();
                    }catch(Exception inEx){
                        // Do nothing.
                    }
                }
                if(out != null){
                    try{
                        out.close();
                    }catch(Exception outEx){
                        // Do nothing.
                    }
                }
            }
            // Result
            if(isError == false){
                result = true;
            }else{
                // The destination is deleted even when the failure came before it was opened;
                // deleting a missing file does nothing.
                f.delete();
            }
        }else{
            // Destination file is exist.
            result = true;
        }
        return result;
    }

    // Delete local file.
    public static boolean deleteLocalFile(String filePath){
        // Success means the file is absent afterwards. A missing file returns true at once, and
        // after delete the path is checked again instead of relying on delete's return value.
        boolean result = false;
        File f;
        f = new File(filePath);
        // Check file is exist ?
        if(f.exists()){
            // Delete file.
            f.delete();
            f = new File(filePath);
            // Check file is exist ?
            if(f.exists() == false){
                result = true;
            }
        }else{
            result = true;
        }
        return result;
    }

    // Copy all files from source directory to destination directory
    public static void copyAllFilesToDirectory(String srcDirPath, String destDirPath){
        File srcDir = new File(srcDirPath);
        // Only regular files are copied; subfolders are skipped, existing destination files are
        // left as they are by copyLocalFile, and single copy results are not reported. srcDirPath
        // must name an existing folder, because list() returns null otherwise and the loop throws
        // NullPointerException.
        String[] files = srcDir.list();
        for (int i = 0; i < files.length; i++){
            File currentFile = new File(srcDir, files[i]);
            if(currentFile.isDirectory() == false){
                File destFile = new File(destDirPath, files[i]);
                copyLocalFile(currentFile.getAbsolutePath(), destFile.getAbsolutePath());
            }
        }
    }

    // Remove all files in directory
    public static void removeAllFilesInDirectory(String srcDirPath){
        File srcDir = new File(srcDirPath);
        // Deletes only files, never subfolders, which is what keeps the backup folder inside the
        // content folder when the content folder is cleared. The same folder precondition as
        // copyAllFilesToDirectory applies.
        String[] files = srcDir.list();
        for (int i = 0; i < files.length; i++){
            File currentFile = new File(srcDir, files[i]);
            if(currentFile.isDirectory() == false){
                // Delete file.
                currentFile.delete();
            }
        }
    }

    // Copy elder downloaded content image from backup directory to local directory
    public static boolean copyElderDownloadedContentImageFromBackup(Context context, String elderId, String imageFilename){
        // Restores one image from content/backup into content, creating both folders when missing.
        // The result is false when either folder cannot be created or the backup file is absent.
        // Otherwise it is copyLocalFile's result, which is true without copying when the content
        // file already exists.
        boolean result = false;
        // Get content directory path from context
        String contentDirPath = getLocalElderContentDirPath(context, elderId);
        // Create content folder if not exist
        boolean createDirResult = false;
        createDirResult = createLocalDirectory(contentDirPath);
        if(createDirResult){
            // Check backup directory is exists ?
            File backupDir = new File(contentDirPath, "backup");
            createDirResult = createLocalDirectory(backupDir.getAbsolutePath());
            if(createDirResult){
                File backupFile = new File(backupDir, imageFilename);
                if(backupFile.exists()){
                    // Copy file
                    File sourceFile = new File(contentDirPath, imageFilename);
                    result = copyLocalFile(backupFile.getAbsolutePath(), sourceFile.getAbsolutePath());
                }
            }
        }
        return result;
    }


    // Backup elder downloaded content image
    public static void backupElderDownloadedContentImage(Context context, String elderId){
        // Get content directory path from context
        String contentDirPath = getLocalElderContentDirPath(context, elderId);
        // Create content folder if not exist
        boolean createDirResult = false;
        // Order matters: the backup folder is emptied first, so the copy never meets an existing
        // destination file, then content files are copied into it, and only then are the content
        // files removed. Copy results are not checked, so a file that failed to copy is still
        // removed from content. The backup subfolder survives because removeAllFilesInDirectory
        // skips folders.
        createDirResult = createLocalDirectory(contentDirPath);
        if(createDirResult){
            // Create backup directory
            File backupDir = new File(contentDirPath, "backup");
            createDirResult = createLocalDirectory(backupDir.getAbsolutePath());
            if(createDirResult){
                // Remove all file in backup directory
                removeAllFilesInDirectory(backupDir.getAbsolutePath());
                // Copy content directory files to backup directory
                copyAllFilesToDirectory(contentDirPath, backupDir.getAbsolutePath());
                // Remove all files in content directory.
                removeAllFilesInDirectory(contentDirPath);
            }
        }
    }

    // Delete elder downloaded content image by filename
    public static boolean deleteElderDownloadedContentImageByFileName(Context context, String elderId, String imageFilename){
        // The result reflects only the file in the content folder and is true when it is absent
        // afterwards. The same name in the backup folder is deleted too, but that outcome is not
        // reported. If the content folder cannot be created, the method returns false without
        // touching the backup.
        boolean result = false;
        // Get content directory path from context
        String contentDirPath = getLocalElderContentDirPath(context, elderId);
        // Create content folder if not exist
        boolean createDirResult = false;
        createDirResult = createLocalDirectory(contentDirPath);
        if(createDirResult){
            // Delete original file
            File sourceFile = new File(contentDirPath, imageFilename);
            if(sourceFile.exists()){
                // Delete file
                sourceFile.delete();
                sourceFile = new File(contentDirPath, imageFilename);
                if(sourceFile.exists() == false){
                    result = true;
                }
            }else{
                result = true;
            }
            // Check backup directory is exists ?
            File backupDir = new File(contentDirPath, "backup");
            createDirResult = createLocalDirectory(backupDir.getAbsolutePath());
            if(createDirResult){
                File backupFile = new File(backupDir, imageFilename);
                if(backupFile.exists()){
                    // Delete file in backup directory
                    backupFile.delete();
                }
            }
        }
        return result;
    }

    // Find first file in directory whose name contains the specified text
    public static String findFileNameInDirectory(String dirPath, String filename){
        // Matching is a case-insensitive substring test on regular files, and the first match in
        // list() order wins. File.list does not define that order, so with several matches the
        // returned name can vary. No match or a missing folder gives an empty string. "F9_thumb"
        // matches "F9_thumb_png" and also "xF9_thumb_jpg".
        String result = "";
        File directory = new File(dirPath);
        if(directory.exists()){
            if(directory.isDirectory()){
                String[] children = directory.list();
                for (int i = 0; i < children.length; i++){
                    File currentFile = new File(directory, children[i]);
                    if(currentFile.isFile()){
                        if(children[i].toLowerCase().indexOf(filename.toLowerCase()) >= 0){
                            result = children[i];
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    // Delete elder downloaded content image by file id
    public static boolean deleteElderDownloadedContentImageByFileId(Context context, String elderId, String fileId){
        // Thumbnails are searched by the id-only prefix because stored names carry an extension
        // suffix. A match in the content folder is removed through
        // deleteElderDownloadedContentImageByFileName, which also deletes the backup copy of the
        // same name. With no match in content the result is true already, and only a backup file
        // matching the prefix is deleted, with that outcome ignored.
        boolean result = false;
        boolean createDirResult = false;
        // Get content directory path from context
        String contentDirPath = getLocalElderContentDirPath(context, elderId);
        // Create content folder if not exist
        createDirResult = createLocalDirectory(contentDirPath);
        if(createDirResult){
            // Create thumbnail filename from fileId.
            String thumbFilename = createUniqueThumbnailFilenameFromFileId(fileId);
            String selectedThumbFilename = findFileNameInDirectory(contentDirPath, thumbFilename);
            if(selectedThumbFilename.length() > 0){
                result = deleteElderDownloadedContentImageByFileName(context, elderId, selectedThumbFilename);
            }else{
                result = true;
                // Check backup directory is exists ?
                File backupDir = new File(contentDirPath, "backup");
                createDirResult = createLocalDirectory(backupDir.getAbsolutePath());
                if(createDirResult){
                    String selectedBackupThumbFilename = findFileNameInDirectory(backupDir.getAbsolutePath(), thumbFilename);
                    if(selectedBackupThumbFilename.length() > 0){
                        File backupThumb = new File(backupDir, selectedBackupThumbFilename);
                        deleteLocalFile(backupThumb.getAbsolutePath());
                    }
                }
            }
        }
        return result;
    }

    // Create temp file for elder recorded voice
    public static File createElderRecordedVoiceFile(Context context, String elderId, boolean removeOldFile){
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "createElderRecordedVoiceFile");
        // Fixed name in the per-elder folder, so each new recording addresses the same file. Only
        // a File handle is returned, and the folder is not created here. With an empty elderId the
        // file sits in the shared elder folder.
        File resultFile = null;
        String targetFilename = "elder_recorded_voice.aac";
        String localfileName = DsmnUtility.getLocalElderDirPath(context, elderId) + File.separator + targetFilename;
        try{
            resultFile = new File(localfileName);
            if(removeOldFile){
                if(resultFile.exists()){
                    resultFile.delete();
                }
            }
        }catch(Exception createFileEx){
            String errorMessage = logPrefix + "create elder recorded voice file fail.";
            Logger.e(errorMessage, createFileEx);
        }
        return resultFile;
    }

    // Create temp file for elder recorded video
    public static File createElderRecordedVideoFile(Context context, String elderId, boolean removeOldFile){
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "createElderRecordedVideoFile");
        // Video counterpart of createElderRecordedVoiceFile, with the same fixed-name and
        // removeOldFile behaviour.
        File resultFile = null;
        String targetFilename = "elder_recorded_video.mp4";
        String localfileName = DsmnUtility.getLocalElderDirPath(context, elderId) + File.separator + targetFilename;
        try{
            resultFile = new File(localfileName);
            if(removeOldFile){
                if(resultFile.exists()){
                    resultFile.delete();
                }
            }
        }catch(Exception createFileEx){
            String errorMessage = logPrefix + "create elder recorded video file fail.";
            Logger.e(errorMessage, createFileEx);
        }
        return resultFile;
    }


    // Get local elder reminder sub directory path
    public static String getLocalElderReminderDirPath(Context context, String elderId){
        // Built on getLocalElderDirPath, so an empty elderId gives the shared elder/reminder
        // folder.
        return getLocalElderDirPath(context, elderId) + File.separator + "reminder";
    }

    // Check directory is exists and create directory if not exists.
    public static boolean checkDirectoryExist(String dirPath){
        // Same checks as createLocalDirectory: true for an existing or newly created folder, false
        // when the path is a regular file or mkdirs could not create it.
        boolean result = false;
        File f = new File(dirPath);
        if(f.exists()){
            // Check is directory ?
            if(f.isDirectory()){
                result = true;
            }
        }else{
            f.mkdirs();
            // Double check
            f = new File(dirPath);
            if(f.exists()){
                if(f.isDirectory()){
                    result = true;
                }
            }
        }
        return result;
    }

    // Create local reminder file which is unique for elder and reminderId
    public static File createLocalElderReminderFile(Context context, String elderId, String fileName){
        File resultFile;
        // Dots in fileName become underscores before the name is joined with the reminder folder,
        // so names resolved here never contain a dot; no file or folder is created.
        String fileNameNoExt = getFileNameNoExt(fileName);
        String reminderDirName = getLocalElderReminderDirPath(context, elderId);
        resultFile = new File(reminderDirName, fileNameNoExt);
        return resultFile;
    }

    // Delete local elder remender file, for one reminder.
    public static void deleteLocalElderReminderFile(Context context, String elderId, String fileNameNoExt){
        // The name goes through createLocalElderReminderFile, which replaces dots again; names
        // without dots come out unchanged, so callers may pass either "a.jpg" or "a_jpg".
        File localFile = createLocalElderReminderFile(context, elderId, fileNameNoExt);
        if(localFile.exists()){
            localFile.delete();
        }
    }

    // Get file extension from mime type
    public static String getAudioFileExtensionFromMimeType(String mimeType){
        // Case-insensitive exact match on the whole MIME string, so parameters such as ";
        // codecs=..." make the match fail. Unknown types fall back to ".mpeg". The result includes
        // the leading dot, unlike getFileExtension. A null mimeType throws NullPointerException.
        String resultExtension = ".mpeg";
        String loweredMime = mimeType.toLowerCase();
        if(loweredMime.equals("audio/mpeg")){
            resultExtension = ".mp3";
        }else if(loweredMime.equals("audio/webm")){
            resultExtension = ".weba";
        }else if(loweredMime.equals("audio/x-wave")){
            resultExtension = ".wave";
        }else if(loweredMime.equals("audio/aac")){
            resultExtension = ".aac";
        }else if(loweredMime.equals("audio/ogg")){
            resultExtension = ".ogg";
        }else if(loweredMime.equals("audio/mp4")){
            resultExtension = ".mp4";
        }else if(loweredMime.equals("audio/3gpp")){
            resultExtension = ".3gp";
        }else if(loweredMime.equals("audio/3gpp2")){
            resultExtension = ".3g2";
        }else if(loweredMime.equals("audio/midi")){
            resultExtension = ".midi";
        }
        return resultExtension;
    }

    // Get file extension from mime type
    public static String getVideoFileExtensionFromMimeType(String mimeType){
        // Same matching rules as the audio variant; unknown video types default to ".mp4", the
        // same value the explicit video/mp4 case returns.
        String resultExtension = ".mp4";
        String loweredMime = mimeType.toLowerCase();
        if(loweredMime.equals("video/quicktime")){
            resultExtension = ".mov";
        }else if(loweredMime.equals("video/webm")){
            resultExtension = ".webm";
        }else if(loweredMime.equals("video/ogg")){
            resultExtension = ".ogg";
        }else if(loweredMime.equals("video/mp4")){
            resultExtension = ".mp4";
        }else if(loweredMime.equals("video/3gpp")){
            resultExtension = ".3gp";
        }else if(loweredMime.equals("video/3gpp2")){
            resultExtension = ".3g2";
        }else if(loweredMime.equals("video/x-matroska")){
            resultExtension = ".mkv";
        }else if(loweredMime.equals("video/mpeg")){
            resultExtension = ".mpeg";
        }else if(loweredMime.equals("video/x-flv")){
            resultExtension = ".flv";
        }else if(loweredMime.equals("video/x-m4v")){
            resultExtension = ".m4v";
        }
        return resultExtension;
    }

    // Copy reminder image from content directory ( for elder )
    public static boolean copyElderReminderDownloadedContentImageFromLocal(Context context, String elderId, String imageFileName_){
        // Copies a content image into the per-elder reminder folder under the same name, taken
        // from the content folder first and from content/backup when it is missing there. All
        // three folders are created on demand. The result is false when a folder cannot be created
        // or the file is in neither place. An existing file in the reminder folder counts as
        // success without copying.
        boolean result = false;
        boolean createDirResult = false;
        String reminderDirPath = getLocalElderReminderDirPath(context, elderId);
        createDirResult = createLocalDirectory(reminderDirPath);
        if(createDirResult){
            // Get content directory path from context
            String contentDirPath = getLocalElderContentDirPath(context, elderId);
            // Create content folder if not exist
            createDirResult = createLocalDirectory(contentDirPath);
            if(createDirResult){
                // Check source file is exists ?
                File sourceFile = new File(contentDirPath, imageFileName_);
                if(sourceFile.exists()){
                    // Copy file from content directory
                    File destanationFile = new File(reminderDirPath, imageFileName_);
                    result = copyLocalFile(sourceFile.getAbsolutePath(), destanationFile.getAbsolutePath());
                }else{
                    // Not found file in content directory, then find in backup directory
                    File backupDir = new File(contentDirPath, "backup");
                    createDirResult = createLocalDirectory(backupDir.getAbsolutePath());
                    if(createDirResult){
                        File backupFile = new File(backupDir, imageFileName_);
                        if(backupFile.exists()){
                            // Found file in backup directory, then use this file.
                            File destanationFile = new File(reminderDirPath, imageFileName_);
                            result = copyLocalFile(backupFile.getAbsolutePath(), destanationFile.getAbsolutePath());
                        }
                    }
                }
            }
        }
        return result;
    }

    // Create facebook user profile image
    public static String createFacebookUserProfileImageUrl(String fbUserId){
        // Builds a request for a 768 by 768 square profile picture of the given user id; the id is
        // appended as is, without URL encoding.
        int width = 768;
        int height = 768;
        return "https://graph.facebook.com/v3.1/" + fbUserId + "/picture?type=square" + "&width=" + Integer.toString(width) + "&height=" + Integer.toString(height) + "&redirect=true";
    }

    // Delete elder contact profile image.
    public static boolean deleteElderContactProfileImage(Context context, String elderId, String fileNameNoExt){
        boolean result = false;
        // The contact folder is created if missing, so false means either it could not be created
        // or the file was still there after delete; a file that never existed returns true.
        String dirPath = getLocalElderContactDirPath(context, elderId);
        if(DsmnUtility.createLocalDirectory(dirPath)){
            File file = new File(dirPath, fileNameNoExt);
            if(file.exists()){
                // Delete file
                file.delete();
                file = new File(dirPath, fileNameNoExt);
                if(file.exists() == false){
                    result = true;
                }
            }else{
                result = true;
            }
        }
        return result;
    }

    // Delete elder drug image.
    public static boolean deleteElderDrugImage(Context context, String elderId, String fileNameNoExt){
        boolean result = false;
        // Drug-folder counterpart of deleteElderContactProfileImage, with the same result rules.
        String dirPath = getLocalElderDrugDirPath(context, elderId);
        if(DsmnUtility.createLocalDirectory(dirPath)){
            File file = new File(dirPath, fileNameNoExt);
            if(file.exists()){
                // Delete file
                file.delete();
                file = new File(dirPath, fileNameNoExt);
                if(file.exists() == false){
                    result = true;
                }
            }else{
                result = true;
            }
        }
        return result;
    }

    // Create unique filename that kept for one reminder.
    private static String createReminderUniqueFilename(String reminderId, String uniqueFilename){
        // Prefixes the reminder id so one content file kept for different reminders gets distinct
        // names, so ("R1", "F9_thumb_png") gives "R1_F9_thumb_png".
        return (reminderId + "_" + uniqueFilename);
    }

    // Delete elder uploaded content thumbnail
    public static void deleteElderUploadedContentThumbnailFile(Context context, String elderId, String reminderId, String fileId, String fileName){
        // Get uploaded thumbnail file
        String contentThumbFilename = createUniqueThumbnailFilename(fileId, fileName);
        // Rebuilds the thumbnail name from the ids and original name: ("R1", "F9", "pic.PNG")
        // gives "R1_F9_thumb_png" in the reminder folder. A missing file is ignored, and the
        // delete result is not reported.
        File contentThumbFileFromContent = createLocalElderReminderFile(context, elderId, createReminderUniqueFilename(reminderId, contentThumbFilename));
        if(contentThumbFileFromContent.exists()){
            contentThumbFileFromContent.delete();
        }
    }

    // Delete elder uploaded content file
    public static void deleteElderReminderFile(Context context, String elderId, String fileNameNoExt){
        // Same behaviour as deleteLocalElderReminderFile: dots in the name are replaced, and a
        // missing file is ignored.
        File localFile = createLocalElderReminderFile(context, elderId, fileNameNoExt);
        if(localFile.exists()){
            localFile.delete();
        }
    }

    // Delete elder guess game question image uploaded file
    public static void deleteElderGuessGameQuestionImageFile(Context context, String elderId, String fileNameNoExt){
        // Get uploaded image file
        boolean createDirResult = false;
        // Elder guess game sub directory
        String guessGameDirPath = getLocalElderGuessGameDirPath(context, elderId);
        // Create guess game folder if not exist
        createDirResult = createLocalDirectory(guessGameDirPath);
        // The guess-game folder is created first if missing, and nothing is deleted when that
        // fails; the delete result is not reported.
        if(createDirResult){
            // Delete question image file
            File fileForDelete = new File(guessGameDirPath, fileNameNoExt);
            if(fileForDelete.exists()){
                fileForDelete.delete();
            }
        }
    }

    /**
     * Returns the element at index when it lies within the array, otherwise the placeholder "-",
     * so {"a", "b"} with index 2 gives "-". Only the upper bound is checked, so a negative index
     * throws ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    public static String getStringArrayValue(String input[], int index) {
        String result = "-";
        if (input.length > index) {
            result = input[index];
        }
        return result;
    }

    // Class name
    final private static String CLASSNAME = "DsmnUtility";
}
