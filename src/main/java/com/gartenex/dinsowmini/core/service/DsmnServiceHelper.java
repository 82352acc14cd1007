/*
 * Builds the Retrofit and OkHttp clients used to call the backend, holds the numeric request codes
 * that tag each service call, and saves a downloaded response body to a file. The three
 * createRetrofit variants run the same pipeline and differ only in read/write timeout: check
 * connectivity, start an OkHttp builder, add TLS 1.2 connection specs on older Android releases,
 * attach the header interceptor from createHttpClientBuilder, decide whether to route through the
 * device proxy, then wrap the built client in Retrofit with a Gson converter. createHttpClient
 * applies only the proxy decision and the socket factory, with no connectivity check, headers or
 * timeouts. All members are static, and each call builds a fresh builder, so calls share no
 * mutable state.
 */
package com.gartenex.dinsowmini.core.service;

import android.content.Context;
import android.os.Build;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnProxySetting;
import com.gartenex.dinsowmini.core.data.DsmnServiceRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DsmnServiceHelper {

    /**
     * Passed with a function name to DsmnUtility.createFunctionName to build the prefix of every
     * log line written here.
     */
    private static final String CLASSNAME = "DsmnServiceHelper";

    /**
     * This method creates an instance of Retrofit for the given request
     * @param request Service request
     * @return Instance of Retrofit, if any error encountered this will return null
     */
    public static Retrofit createRetrofit(final DsmnServiceRequest request)
    {
        String FUNCNAME = "createRetrofit";
        // The request code is appended in brackets, so a call with request code 31302 logs with
        // the function prefix followed by "[31302] ", which ties log lines to one service call.
        String logHeader = DsmnUtility.createFunctionName(CLASSNAME, FUNCNAME);
        logHeader += "[" + Integer.toString(request.getRequestCode()) + "] ";

        try
        {
            // Stays null when the connectivity check fails, and that null is what the caller
            // receives.
            Retrofit retrofit = null;

            // Check internet connection through wifi or mobile first
            if (DsmnUtility.checkWifiAndMobileConnection(request.getContext(), false))
            {
                // Check https
                boolean isHttps = false;
                if (request.getBaseUrl().toLowerCase().contains("https://"))
                {
                    isHttps = true;
                }

                // Use the platform's default host name verifier & setup retrofit for okhttp client
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

                // The same verifier is set again in the HTTPS branches below; setting it twice on
                // the builder just keeps the last value.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .hostnameVerifier(hostnameVerifier);

                // Enable TLS 1.2 for okhttp connections on API 16 to 21
                if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) &&
                    (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1))
                {
                    // JELLY_BEAN is API 16 and LOLLIPOP_MR1 is API 22, so with the exclusive upper
                    // bound this block runs on API 16 through 21 only. If it throws, the error is
                    // only logged and the client keeps OkHttp's default connection specs.
                    try
                    {
                        builder.sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager());
                        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                .tlsVersions(TlsVersion.TLS_1_2)
                                .build();

                        List<ConnectionSpec> specs = new ArrayList<>();
                        specs.add(cs);
                        specs.add(ConnectionSpec.COMPATIBLE_TLS);
                        specs.add(ConnectionSpec.CLEARTEXT);

                        builder.connectionSpecs(specs);
                    }
                    catch (Exception ex)
                    {
                        // Failure here is not fatal; building continues and the HTTPS branch below
                        // installs the socket factory again outside this try.
                        Logger.e(logHeader + "setup TLS 1.2 fail.", ex);
                    }
                }

                // The interceptor must be added before build(), because it is fixed into the
                // client at that point. Every request sent by the resulting client then carries
                // the custom headers.
                createHttpClientBuilder(builder, request.getAppVersion(), request.getAccessToken(), request.getTokenType());

                // Check is there any proxy setting in this mobile device
                // and build okhttp client with read/write timeout 90 seconds
                OkHttpClient okHttpClient = null;
                DsmnProxySetting proxySetting = DsmnUtility.getActiveConnectionProxy(request.getContext());
                // Starts true and is cleared when no proxy host is configured or when the base URL
                // matches an exclusion entry, so a proxy is used only when a host exists and
                // nothing matches.
                boolean useProxy = true;
                if (proxySetting.getHost().length() > 0)
                {
                    Logger.d(logHeader +
                            "proxy host=" + proxySetting.getHost() + ", port=" + proxySetting.getPort() + ", exclusion-list=" + proxySetting.getExclusionList());

                    if (proxySetting.getExclusionList().length() > 0)
                    {
                        // The regex "[|]" splits on a literal pipe, so "localhost|example.org"
                        // gives the two entries "localhost" and "example.org".
                        String[] values = proxySetting.getExclusionList().split("[|]");
                        for (String value : values)
                        {
                            if (request.getBaseUrl().toLowerCase().indexOf(value.toLowerCase()) >= 0)
                            {
                                Logger.d(logHeader + "found url in exclusion list, exclusion data=" + value);
                                useProxy = false;
                                break;
                            }
                        }
                    }
                }
                else
                {
                    useProxy = false;
                }

                // Both HTTPS branches install the TLSSocketFactory whatever the API level. A
                // constructor failure here is outside the TLS try above, so it reaches the outer
                // catch and the method returns null.
                if (isHttps)
                {
                    if (useProxy)
                    {
                        // The proxy is always created as an HTTP-type proxy using the host and
                        // port read from the device settings.
                        okHttpClient = builder
                                .hostnameVerifier(hostnameVerifier)
                                .sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager())
                                .proxy( new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySetting.getHost(), proxySetting.getPort())) )
                                .readTimeout(90L, TimeUnit.SECONDS)
                                .writeTimeout(90L, TimeUnit.SECONDS)
                                .build();
                    }
                    else
                    {
                        okHttpClient = builder
                                .hostnameVerifier(hostnameVerifier)
                                .sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager())
                                .readTimeout(90L, TimeUnit.SECONDS)
                                .writeTimeout(90L, TimeUnit.SECONDS)
                                .build();
                    }
                }
                else
                {
                    if (useProxy)
                    {
                        okHttpClient = builder
                                .proxy( new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySetting.getHost(), proxySetting.getPort())) )
                                .readTimeout(90L, TimeUnit.SECONDS)
                                .writeTimeout(90L, TimeUnit.SECONDS)
                                .build();
                    }
                    else {
                        // Read and write timeouts are 90 seconds each. The connect timeout is not
                        // set, so it stays at OkHttp's default.
                        okHttpClient = builder
                                .readTimeout(90L, TimeUnit.SECONDS)
                                .writeTimeout(90L, TimeUnit.SECONDS)
                                .build();
                    }
                }

                // Create Gson object
                Gson gson = new GsonBuilder()
                        .create();

                // Retrofit rejects a base URL that cannot be parsed or whose path does not end in
                // "/" by throwing IllegalArgumentException. That exception is caught below, so it
                // produces null rather than a crash.
                retrofit = new Retrofit.Builder()
                        .baseUrl(request.getBaseUrl())
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
            }
            else
            {
                Logger.e(logHeader + "check internet connection fail.");
            }

            // Non-null only when the connection check passed and every build step succeeded.
            return retrofit;
        }
        catch (Exception ex)
        {
            // This catches any exception thrown while building, including the
            // IllegalStateException from systemDefaultTrustManager. Each such failure is logged
            // with the request-code prefix, and the caller gets null.
            Logger.e(logHeader + "create retrofit fail.", ex);
        }

        return null;
    }

    /**
     * This method creates an instance of Retrofit for the given request and configured with longer timeout
     * @param request Service request
     * @return Instance of Retrofit, if any error encountered this will return null
     */
    public static Retrofit createRetrofitForSlowRequest(final DsmnServiceRequest request)
    {
        // Runs the same steps as createRetrofit. Only the read and write timeouts differ, at 3
        // minutes (180 seconds) each instead of 90 seconds.
        String FUNCNAME = "createRetrofitForSlowRequest";
        String logHeader = DsmnUtility.createFunctionName(CLASSNAME, FUNCNAME);
        logHeader += "[" + Integer.toString(request.getRequestCode()) + "] ";

        try
        {
            Retrofit retrofit = null;

            // Check internet connection through wifi or mobile first
            if (DsmnUtility.checkWifiAndMobileConnection(request.getContext(), false))
            {
                // Check https
                boolean isHttps = false;
                if (request.getBaseUrl().toLowerCase().contains("https://"))
                {
                    isHttps = true;
                }

                // Use the platform's default host name verifier & setup retrofit for okhttp client
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .hostnameVerifier(hostnameVerifier);

                // Enable TLS 1.2 for okhttp connections on API 16 to 21
                if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) &&
                        (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1))
                {
                    try
                    {
                        builder.sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager());
                        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                .tlsVersions(TlsVersion.TLS_1_2)
                                .build();

                        List<ConnectionSpec> specs = new ArrayList<>();
                        specs.add(cs);
                        specs.add(ConnectionSpec.COMPATIBLE_TLS);
                        specs.add(ConnectionSpec.CLEARTEXT);

                        builder.connectionSpecs(specs);
                    }
                    catch (Exception ex)
                    {
                        Logger.e(logHeader + "setup TLS 1.2 fail.", ex);
                    }
                }

                // Headers must be attached before any of the build() calls below, just as in
                // createRetrofit.
                createHttpClientBuilder(builder, request.getAppVersion(), request.getAccessToken(), request.getTokenType());

                // Check is there any proxy setting in this mobile device
                // and build okhttp client with read/write timeout 3 minutes
                OkHttpClient okHttpClient = null;
                DsmnProxySetting proxySetting = DsmnUtility.getActiveConnectionProxy(request.getContext());
                boolean useProxy = true;
                if (proxySetting.getHost().length() > 0)
                {
                    Logger.d(logHeader +
                            "proxy host=" + proxySetting.getHost() + ", port=" + proxySetting.getPort() + ", exclusion-list=" + proxySetting.getExclusionList());

                    if (proxySetting.getExclusionList().length() > 0)
                    {
                        String[] values = proxySetting.getExclusionList().split("[|]");
                        for (String value : values)
                        {
                            if (request.getBaseUrl().toLowerCase().indexOf(value.toLowerCase()) >= 0)
                            {
                                Logger.d(logHeader + "found url in exclusion list, exclusion data=" + value);
                                useProxy = false;
                                break;
                            }
                        }
                    }
                }
                else
                {
                    useProxy = false;
                }

                // The same four-way choice between HTTPS and plain HTTP, with and without proxy.
                // Here the timeout values are the only difference from createRetrofit.
                if (isHttps)
                {
                    if (useProxy)
                    {
                        okHttpClient = builder
                                .hostnameVerifier(hostnameVerifier)
                                .sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager())
                                .proxy( new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySetting.getHost(), proxySetting.getPort())) )
                                .readTimeout(3L, TimeUnit.MINUTES)
                                .writeTimeout(3L, TimeUnit.MINUTES)
                                .build();
                    }
                    else
                    {
                        okHttpClient = builder
                                .hostnameVerifier(hostnameVerifier)
                                .sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager())
                                .readTimeout(3L, TimeUnit.MINUTES)
                                .writeTimeout(3L, TimeUnit.MINUTES)
                                .build();
                    }
                }
                else
                {
                    if (useProxy)
                    {
                        okHttpClient = builder
                                .proxy( new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySetting.getHost(), proxySetting.getPort())) )
                                .readTimeout(3L, TimeUnit.MINUTES)
                                .writeTimeout(3L, TimeUnit.MINUTES)
                                .build();
                    }
                    else {
                        // Three minutes each for read and write. The connect timeout keeps
                        // OkHttp's default.
                        okHttpClient = builder
                                .readTimeout(3L, TimeUnit.MINUTES)
                                .writeTimeout(3L, TimeUnit.MINUTES)
                                .build();
                    }
                }

                // Create Gson object
                Gson gson = new GsonBuilder()
                        .create();

                retrofit = new Retrofit.Builder()
                        .baseUrl(request.getBaseUrl())
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
            }
            else
            {
                Logger.e(logHeader + "check internet connection fail.");
            }

            return retrofit;
        }
        catch (Exception ex)
        {
            Logger.e(logHeader + "create retrofit fail.", ex);
        }

        return null;
    }

    /**
     * This method creates an instance of Retrofit for the given request and configured with longer timeout
     * @param request Service request
     * @return Instance of Retrofit, if any error encountered this will return null
     */
    public static Retrofit createRetrofitForLongRequest(final DsmnServiceRequest request)
    {
        // Runs the same steps as createRetrofit, with read and write timeouts of 36 minutes (2160
        // seconds) each. Those values are the only difference.
        String FUNCNAME = "createRetrofitForLongRequest";
        String logHeader = DsmnUtility.createFunctionName(CLASSNAME, FUNCNAME);
        logHeader += "[" + Integer.toString(request.getRequestCode()) + "] ";

        try
        {
            Retrofit retrofit = null;

            // Check internet connection through wifi or mobile first
            if (DsmnUtility.checkWifiAndMobileConnection(request.getContext(), false))
            {
                // Check https
                boolean isHttps = false;
                if (request.getBaseUrl().toLowerCase().contains("https://"))
                {
                    isHttps = true;
                }

                // Use the platform's default host name verifier & setup retrofit for okhttp client
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .hostnameVerifier(hostnameVerifier);

                // Enable TLS 1.2 for okhttp connections on API 16 to 21
                if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) &&
                        (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1))
                {
                    try
                    {
                        builder.sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager());
                        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                .tlsVersions(TlsVersion.TLS_1_2)
                                .build();

                        List<ConnectionSpec> specs = new ArrayList<>();
                        specs.add(cs);
                        specs.add(ConnectionSpec.COMPATIBLE_TLS);
                        specs.add(ConnectionSpec.CLEARTEXT);

                        builder.connectionSpecs(specs);
                    }
                    catch (Exception ex)
                    {
                        Logger.e(logHeader + "setup TLS 1.2 fail.", ex);
                    }
                }

                // Headers are added before any build() call, matching the other two factory
                // methods.
                createHttpClientBuilder(builder, request.getAppVersion(), request.getAccessToken(), request.getTokenType());

                // Check is there any proxy setting in this mobile device
                // and build okhttp client with read/write timeout 36 minutes
                OkHttpClient okHttpClient = null;
                DsmnProxySetting proxySetting = DsmnUtility.getActiveConnectionProxy(request.getContext());
                boolean useProxy = true;
                if (proxySetting.getHost().length() > 0)
                {
                    Logger.d(logHeader +
                            "proxy host=" + proxySetting.getHost() + ", port=" + proxySetting.getPort() + ", exclusion-list=" + proxySetting.getExclusionList());

                    if (proxySetting.getExclusionList().length() > 0)
                    {
                        String[] values = proxySetting.getExclusionList().split("[|]");
                        for (String value : values)
                        {
                            if (request.getBaseUrl().toLowerCase().indexOf(value.toLowerCase()) >= 0)
                            {
                                Logger.d(logHeader + "found url in exclusion list, exclusion data=" + value);
                                useProxy = false;
                                break;
                            }
                        }
                    }
                }
                else
                {
                    useProxy = false;
                }

                // An HTTPS base URL gets the TLSSocketFactory with the default trust manager. A
                // failure there ends in the outer catch with a null result.
                if (isHttps)
                {
                    if (useProxy)
                    {
                        okHttpClient = builder
                                .hostnameVerifier(hostnameVerifier)
                                .sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager())
                                .proxy( new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySetting.getHost(), proxySetting.getPort())) )
                                .readTimeout(36L, TimeUnit.MINUTES)
                                .writeTimeout(36L, TimeUnit.MINUTES)
                                .build();
                    }
                    else
                    {
                        okHttpClient = builder
                                .hostnameVerifier(hostnameVerifier)
                                .sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager())
                                .readTimeout(36L, TimeUnit.MINUTES)
                                .writeTimeout(36L, TimeUnit.MINUTES)
                                .build();
                    }
                }
                else
                {
                    if (useProxy)
                    {
                        okHttpClient = builder
                                .proxy( new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySetting.getHost(), proxySetting.getPort())) )
                                .readTimeout(36L, TimeUnit.MINUTES)
                                .writeTimeout(36L, TimeUnit.MINUTES)
                                .build();
                    }
                    else {
                        // 36 minutes each for read and write. The connect timeout is left at
                        // OkHttp's default.
                        okHttpClient = builder
                                .readTimeout(36L, TimeUnit.MINUTES)
                                .writeTimeout(36L, TimeUnit.MINUTES)
                                .build();
                    }
                }

                // Create Gson object
                Gson gson = new GsonBuilder()
                        .create();

                retrofit = new Retrofit.Builder()
                        .baseUrl(request.getBaseUrl())
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
            }
            else
            {
                Logger.e(logHeader + "check internet connection fail.");
            }

            return retrofit;
        }
        catch (Exception ex)
        {
            Logger.e(logHeader + "create retrofit fail.", ex);
        }

        return null;
    }

    /**
     * This method creates instance of OkHttpClient with proxy configuration if available
     * @param context Context to read the active proxy configuration
     * @param url URL to be requested, checked against the proxy exclusion list
     * @return Custom okhttpclient object, null if the https setup fails
     */
    public static OkHttpClient createHttpClient(Context context, String url)
    {
        // Unlike the Retrofit factories, there is no connectivity check, no header interceptor, no
        // logging and no timeout change here. The client differs from a plain builder only in
        // proxy and socket factory.
        DsmnProxySetting proxySetting = DsmnUtility.getActiveConnectionProxy(context);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        boolean useProxy = true;
        // Uses the same proxy rule as the Retrofit factories. A proxy is used only when a host is
        // configured and no pipe-separated exclusion entry occurs, case-insensitively, inside the
        // URL.
        if (proxySetting.getHost().length() > 0)
        {
            if (proxySetting.getExclusionList().length() > 0)
            {
                String[] values = proxySetting.getExclusionList().split("[|]");
                for (String value : values)
                {
                    if (url.toLowerCase().indexOf(value.toLowerCase()) >= 0)
                    {
                        useProxy = false;
                        break;
                    }
                }
            }
        }
        else
        {
            useProxy = false;
        }

        OkHttpClient okHttpClient = null;

        // Only the HTTPS path is wrapped in try, because creating TLSSocketFactory or the trust
        // manager can throw. The plain HTTP path builds without that risk.
        if (url.toLowerCase().contains("https://"))
        {
            try
            {
                if (useProxy)
                {
                    okHttpClient = builder
                            .sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager())
                            .proxy( new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySetting.getHost(), proxySetting.getPort())) )
                            .build();
                }
                else
                {
                    okHttpClient = builder
                            .sslSocketFactory(new TLSSocketFactory(), systemDefaultTrustManager())
                            .build();
                }
            }
            catch (Exception ex)
            {
                // A socket factory or trust manager failure is swallowed without logging, so
                // callers must treat null as "HTTPS client unavailable".
                okHttpClient = null;
            }
        }
        else
        {
            if (useProxy)
            {
                okHttpClient = builder
                        .proxy( new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySetting.getHost(), proxySetting.getPort())) )
                        .build();
            }
            else
            {
                // For a plain HTTP URL with no proxy, the result is an OkHttp client with all
                // default settings.
                okHttpClient = builder.build();
            }
        }

        return okHttpClient;
    }

    /**
     * Passing a null KeyStore to init makes the factory load the platform's default trusted
     * certificates. Exactly one X509TrustManager must come back, otherwise IllegalStateException
     * is thrown; that exception is unchecked and is not caught here, so it reaches the caller. A
     * GeneralSecurityException is logged and gives null instead.
     */
    private static X509TrustManager systemDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Guards the cast below. A factory that returns several managers, or a non-X509 one,
            // is rejected rather than having one picked from it.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            Logger.e("GeneralSecurityException", e);

            return null;
        }
    }

    private static String getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }

    /**
     * Add custom header
     * @param builder Instance of OkHttpClient.Builder
     * @param appVersion Dinsow mini apps version
     * @param accessToken Access token, "-" is sent when empty
     * @param tokenType Token type, "-" is sent when the access token is empty
     */
    public static void createHttpClientBuilder(OkHttpClient.Builder builder, final String appVersion, final String accessToken, final String tokenType)
    {
        // The interceptor captures the given strings once, so every request made by this client
        // sends the same values until a new client is built.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                try
                {
                    // header() replaces any existing header of the same name rather than adding a
                    // duplicate. When accessToken is empty, both the token and token-type headers
                    // are sent as "-". For example, ("", "Bearer") sends "-" and "-", while
                    // ("abc", "Bearer") sends "abc" and "Bearer".
                    Request.Builder requestBuilder = chain.request().newBuilder()
                            .header("dinsow-device", "android")
                            .header("dinsow-sw-version", appVersion)
                            .header("dinsow-access-token", (accessToken.length() == 0 ? "-" : accessToken))
                            .header("dinsow-token-type", (accessToken.length() == 0 ? "-" : tokenType))
                            .header("dinsow-app-type", "Dinsow mini");

                    // Hands the rewritten request down the chain; the response from the next stage
                    // is returned unchanged.
                    return chain.proceed(requestBuilder.build());
                }
                catch (Exception ex)
                {
                    Logger.e(DsmnUtility.createFunctionName(CLASSNAME, "createHttpClientBuilder") + "add http headers fail.", ex);

                    // After logging, the exception is rethrown, so the failure still reaches the
                    // caller of the HTTP call rather than being hidden.
                    throw ex;
                }
            }
        });
    }

    public static final String HEADER_CONTENT_TYPE_JSON = "Content-Type: application/json";
    /**
     * Media type string in the form accepted by OkHttp's MediaType.parse, used for JSON request
     * bodies.
     */
    public static final String OKHTTP_MEDIA_TYPE_JSON = "application/json; charset=utf-8";

    //Request code
    public static final int SVR_REQ_CODE_SERVER_GET_NEAREST_SERVER = 31101;

    /**
     * Request codes are grouped by their leading digits: 311xx server, 312xx configuration, 313xx
     * user, and 32xxx elder-related features. Each request carries one of these codes, and the
     * createRetrofit variants print it in their log prefix.
     */
    public static final int SVR_REQ_CODE_USER_CHECK_EXT_USER_ID_ALREADY_REGISTERED = 31301;
    public static final int SVR_REQ_CODE_USER_CREATE_USER = 31302;
    public static final int SVR_REQ_CODE_USER_GET_USER_DETAIL = 31303;
    public static final int SVR_REQ_CODE_USER_GET_MONITORED_ELDER = 31304;
    public static final int SVR_REQ_CODE_USER_GET_OWNED_ROBOT = 31305;
    public static final int SVR_REQ_CODE_USER_SEARCH_USER_BY_EMAIL = 31306;
    public static final int SVR_REQ_CODE_USER_REQUEST_USER_TO_MONITOR_ELDER = 31307;
    public static final int SVR_REQ_CODE_USER_ACCEPT_REQUEST_MONITOR_ELDER = 31308;
    public static final int SVR_REQ_CODE_USER_REJECT_REQUEST_MONITOR_ELDER = 31309;
    public static final int SVR_REQ_CODE_USER_UPDATE_PROFILE = 31310;
    public static final int SVR_REQ_CODE_USER_MERGE_USER = 31311;
    public static final int SVR_REQ_CODE_USER_LOGON_IS_DUPLICATED = 31312;
    public static final int SVR_REQ_CODE_USER_LOGOUT = 31313;
    public static final int SVR_REQ_CODE_USER_FORCE_LOGOUT = 31314;
    public static final int SVR_REQ_CODE_USER_SETUP_ROBOT_OWNER = 31315;
    public static final int SVR_REQ_CODE_USER_UPDATE_PUSH_DEVICE_TOKEN = 31316;
    public static final int SVR_REQ_CODE_USER_STOP_MONITOR_ELDER = 31317;
    public static final int SVR_REQ_CODE_USER_DELETE_USER = 31318;

    /**
     * Within the 32xxx range the third digit marks the feature group, for example 321xx elder
     * profile, 322xx uploaded content, 323xx contacts and 324xx drugs.
     */
    public static final int SVR_REQ_CODE_ELDER_GET_ELDER_DETAIL = 32101;
    public static final int SVR_REQ_CODE_ELDER_DOWNLOAD_ELDER_PROFILE_IMAGE = 32102;
    public static final int SVR_REQ_CODE_ELDER_CREATE_ELDER = 32103;
    public static final int SVR_REQ_CODE_ELDER_UPLOAD_ELDER_PROFILE_IMAGE = 32104;
    public static final int SVR_REQ_CODE_ELDER_UPDATE_PROFILE = 32105;
    public static final int SVR_REQ_CODE_ELDER_GET_ALL_MONITOR_USERS = 32106;
    public static final int SVR_REQ_CODE_ELDER_GET_ALL_PENDING_MONITOR_USERS = 32107;
    public static final int SVR_REQ_CODE_ELDER_GET_ALL_PENDING_REQUEST_MONITOR_ELDER = 32108;
    public static final int SVR_REQ_CODE_ELDER_SEARCH_ELDER = 32109;
    public static final int SVR_REQ_CODE_ELDER_MAP_WITH_ROBOT = 32110;
    public static final int SVR_REQ_CODE_ELDER_DELETE_MONITOR_USER = 32111;
    public static final int SVR_REQ_CODE_ELDER_DELETE_REQUEST_MONITOR_USER = 32112;

    public static final int SVR_REQ_CODE_ELDER_UPLOAD_IMAGE_FILE = 32201;
    public static final int SVR_REQ_CODE_ELDER_UPLOAD_VIDEO_FILE = 32202;
    public static final int SVR_REQ_CODE_ELDER_UPLOAD_AUDIO_FILE = 32203;
    public static final int SVR_REQ_CODE_ELDER_UPLOAD_YOUTUBE_LINK = 32204;
    public static final int SVR_REQ_CODE_ELDER_UPLOAD_GET_DOWNLOADED_FILE = 32205;
    public static final int SVR_REQ_CODE_ELDER_UPLOAD_DOWNLOAD_CONTENT_THUMBNAIL = 32206;
    public static final int SVR_REQ_CODE_ELDER_UPLOAD_GET_CONTENT_DETAIL = 32207;
    public static final int SVR_REQ_CODE_ELDER_UPLOAD_DELETE_CONTENT = 32208;

    public static final int SVR_REQ_CODE_ELDER_DRUG_GET_DRUG_USAGE = 32401;
    public static final int SVR_REQ_CODE_ELDER_DRUG_DOWNLOAD_DRUG_IMAGE = 32402;
    public static final int SVR_REQ_CODE_ELDER_DRUG_ADD_DRUG = 32403;
    public static final int SVR_REQ_CODE_ELDER_DRUG_UPLOAD_DRUG_IMAGE = 32404;
    public static final int SVR_REQ_CODE_ELDER_DRUG_UPDATE_DRUG = 32405;
    public static final int SVR_REQ_CODE_ELDER_DRUG_DELETE_DRUG = 32406;
    public static final int SVR_REQ_CODE_ELDER_DRUG_UPDATE_DRUG_USAGE = 32407;
    public static final int SVR_REQ_CODE_ELDER_DRUG_GET_DRUG_DETAIL = 32408;

    public static final int SVR_REQ_CODE_ELDER_CONTACT_GET_ALL_CONTACT = 32301;
    public static final int SVR_REQ_CODE_ELDER_CONTACT_DOWNLOAD_PROFILE_IMAGE = 32302;
    public static final int SVR_REQ_CODE_ELDER_CONTACT_ADD_CONTACT = 32303;
    public static final int SVR_REQ_CODE_ELDER_CONTACT_UPLOAD_CONTACT_IMAGE = 32304;
    public static final int SVR_REQ_CODE_ELDER_CONTACT_UPDATE_CONTACT = 32305;
    public static final int SVR_REQ_CODE_ELDER_CONTACT_DELETE_CONTACT = 32306;
    public static final int SVR_REQ_CODE_ELDER_CONTACT_GET_CONTACT = 32307;

    public static final int SVR_REQ_CODE_ELDER_REMINDER_CREATE = 32501;
    public static final int SVR_REQ_CODE_ELDER_REMINDER_UPDATE = 32502;
    public static final int SVR_REQ_CODE_ELDER_REMINDER_ENABLED_UPDATE = 32503;
    public static final int SVR_REQ_CODE_ELDER_REMINDER_DELETE = 32504;
    public static final int SVR_REQ_CODE_ELDER_REMINDER_GET_ALL_REMINDERS = 32505;
    public static final int SVR_REQ_CODE_ELDER_REMINDER_GET_REMINDER_DETAIL = 32506;
    public static final int SVR_REQ_CODE_ELDER_REMINDER_UPLOAD_FILE = 32507;
    public static final int SVR_REQ_CODE_ELDER_REMINDER_DOWNLOAD_FILE = 32508;
    public static final int SVR_REQ_CODE_ELDER_REMINDER_DOWNLOAD_THUMBNAIL = 32509;

    public static final int SVR_REQ_CODE_ELDER_GUESS_GAME_CREATE_QUESTION = 32701;
    public static final int SVR_REQ_CODE_ELDER_GUESS_GAME_GET_QUESTION_DETAIL = 32703;
    public static final int SVR_REQ_CODE_ELDER_GUESS_GAME_UPDATE_QUESTION = 32704;
    public static final int SVR_REQ_CODE_ELDER_GUESS_GAME_UPLOAD_QUESTION_IMAGE = 32705;
    public static final int SVR_REQ_CODE_ELDER_GUESS_GAME_DOWNLOAD_QUESTION_IMAGE = 32706;
    public static final int SVR_REQ_CODE_ELDER_GUESS_GAME_DELETE_QUESTION = 32707;
    public static final int SVR_REQ_CODE_ELDER_GUESS_GAME_GET_ALL_QUESTIONS = 32701;

    public static final int SVR_REQ_CODE_ELDER_MONITOR_LINE_SET = 32601;

    public static final int SVR_REQ_CODE_ELDER_HEALTH_STROKE_GET_RESULT = 32751;
    public static final int SVR_REQ_CODE_ELDER_HEALTH_PULSE_GET_RESULT = 32752;
    public static final int SVR_REQ_CODE_ELDER_UPDATE_PRIVACY_PASSCODE = 32761;

    public static final int SVR_REQ_CODE_FACEBOOK_GET_TOKEN_DETAIL = 32903;

    public static final int SVR_REQ_CODE_GOOGLE_MAPS_GET_PLACE_DETAIL = 32902;

    public static final int SVR_REQ_CODE_YOUTUBE_GET_LINK_DETAIL = 32901;

    public static final int SVR_REQ_CODE_PUSH_NOTIFICATION_BY_NODE = 32801;
    public static final int SVR_REQ_CODE_PUSH_GET_USER_PUSH_NOTIFICATIONS = 32802;
    public static final int SVR_REQ_CODE_PUSH_NOTIFICATION_BY_TOKEN = 32803;

    public static final int SVR_REQ_CODE_CONFIG_GET_ALL_CONFIGURATIONS = 31201;
    public static final int SVR_REQ_CODE_CONFIG_GET_DRUG_UNIT = 31202;
    public static final int SVR_REQ_CODE_CONFIG_GET_APP_VERSION = 31203;
    public static final int SVR_REQ_CODE_CONFIG_GET_DISCLAIMER_TEXT = 31204;
    public static final int SVR_REQ_CODE_CONFIG_GET_SOUND_LIST = 31205;
    public static final int SVR_REQ_CODE_CONFIG_GET_ELDER_PRONOUN = 31206;

    /**
     * An HTTP status code kept beside the request codes so response handling can compare against
     * it by name.
     */
    public static final int HTTP_STATUS_NOT_FOUND = 404;

    public static final int SVR_REQ_CODE_MENUORDER_GET_TENANT_MENU_BY_ROBOT = 34101;
    public static final int SVR_REQ_CODE_ROBOT_GET_INSTALLED_SOFTWARE = 33101;

    public static final int SVR_REQ_CODE_MEASUREMENT_GET_ELDER_MEASUREMENT_LIST = 36102;
    public static final int SVR_REQ_CODE_MEASUREMENT_ADD_ELDER_MEASUREMENT = 36101;

    public static final int SVR_REQ_CODE_PRIVACY_USER_ACCEPT_OWNER_POLICY = 35104;
    public static final int SVR_REQ_CODE_PRIVACY_USER_ACCEPTANCE = 35102;
    public static final int SVR_REQ_CODE_PRIVACY_CHECK_USER_ACCEPTANCE = 35101;
    public static final int SVR_REQ_CODE_PRIVACY_GET_LATEST_VERSION_DATA = 35103;

    /**
     * This method writes the content of the supplied response to external file
     * @param body Response's body
     * @param filePath Path of file to write
     */
    public static void writeResponseBodyToDisk(ResponseBody body, String filePath) throws DsmnException
    {
        // Writes the whole response body to filePath. Any IOException is turned into a
        // DsmnException whose method field names the step that was running when it failed.
        String FUNCNAME = "writeResponseBodyToDisk";
        String logHeader = DsmnUtility.createFunctionName(CLASSNAME, FUNCNAME);

        // Updated before each step, so the thrown DsmnException records the last step that began,
        // for example "read body stream".
        String method = null;
        String errmsg = "";
        Logger.d(logHeader + "file path=" + filePath);
        try
        {
            method = "check old file exist";
            // Any existing file is deleted first. The return value of delete() is not checked; the
            // FileOutputStream below would truncate an existing file anyway.
            File oldFile = new File((filePath));
            if (oldFile.exists())
            {
                oldFile.delete();
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try
            {
                method = "get content length";
                // The body is copied in 4096-byte chunks, so a large download is never held in
                // memory at once.
                byte[] buffer = new byte[4096];

                // contentLength() is -1 when the server sends no length. The value is only logged,
                // so an unknown size does not stop the copy.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                Logger.d(logHeader + "file size=" + fileSize);

                method = "read body stream";
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(oldFile);

                while (true)
                {
                    // read() returns -1 at end of stream, which ends the loop. Any other return
                    // value is the number of bytes just placed in the buffer, which can be fewer
                    // than 4096.
                    int read = inputStream.read(buffer);

                    if (read == -1)
                    {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    // Counted only for the log below. For example, a 10000-byte body is read as
                    // 4096 + 4096 + 1808 bytes.
                    fileSizeDownloaded += read;
                }

                Logger.d(logHeader + "total downloaded file size=" + fileSizeDownloaded);

                method = "flush stream";
                // Flushes buffered bytes before the streams are closed in finally.
                outputStream.flush();
            }
            catch (IOException ex)
            {
                // Some IOExceptions have no message, so the exception's toString() is used
                // instead, which keeps errmsg non-empty and the error still reported. A partly
                // written file stays on disk.
                errmsg = (ex.getMessage() == null || ex.getMessage().length() == 0) ? ex.toString() : ex.getMessage();
            }
            finally
            {
                // Closing the byte stream also releases the response body. An IOException from
                // either close() skips to the outer catch and replaces any earlier errmsg.
                if (inputStream != null)
                {
                    inputStream.close();
                }

                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
        }
        catch (IOException ex)
        {
            // This catches IOExceptions raised while closing the streams. Other exception types
            // are not caught here and propagate unchanged.
            errmsg = (ex.getMessage() == null || ex.getMessage().length() == 0) ? ex.toString() : ex.getMessage();
        }


        // A non-empty errmsg means some step failed. Its text is wrapped with the fixed code
        // "DSMNI0007", the log prefix and the failing step, while success returns normally with
        // the file written.
        if (errmsg.length() > 0)
        {
            throw new DsmnException(errmsg, "DSMNI0007", logHeader, method);
        }
    }

}
