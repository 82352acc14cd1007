/*
 * Turns a latitude and longitude into a place description through the Google Maps Geocoding API.
 * getLocationDetail builds the request URL, enqueues it on an OkHttpClient from DsmnServiceHelper
 * and returns at once. When the reply arrives on OkHttp's thread, getMapsDetail pulls the address
 * and country from the JSON. The caller's own coordinates are added before successCallback runs,
 * and failures at any stage go to errorCallback with a DSMNI code.
 */
package com.gartenex.dinsowmini.core.service.google;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnGoogleMapsPlaceDetail;
import com.gartenex.dinsowmini.core.service.DsmnServiceApiErrorCallback;
import com.gartenex.dinsowmini.core.service.DsmnServiceHelper;
import com.gartenex.dinsowmini.core.service.google.callback.DsmnGoogleMapsGetLocationDetailCallback;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DsmnGoogleMapsDataAccess {
    private static final String CLASSNAME = DsmnGoogleMapsDataAccess.class.getSimpleName();
    /**
     * Three placeholders are filled by string replace: API key, "lat,lng" pair and language code.
     */
    private static final String GOOGLE_MAPS_GEOCODER_API_BASE_URL = "https://maps.googleapis.com/maps/api/geocode/json?key={googleMapsApiKey}&latlng={latlngValue}&language={languageValue}";

    public static void getLocationDetail(Context context, final int requestCode, String googleMapsApiKey, final double latitude, final double longitude, final DsmnServiceApiErrorCallback errorCallback, final DsmnGoogleMapsGetLocationDetailCallback successCallback) {
        final String funcName = DsmnUtility.createFunctionName(CLASSNAME, "getLocationDetail");

        try {
            // Locale.US forces a '.' decimal separator, so a comma-decimal default locale cannot
            // break the "lat,lng" pair. The pattern keeps up to 15 fraction digits and drops
            // trailing zeros, and it never uses exponent notation.
            DecimalFormat df = new DecimalFormat("#.###############", DecimalFormatSymbols.getInstance(Locale.US));
            // For example, 13.7563 and 100.5018 become "13.7563,100.5018".
            String latlngString = String.format("%s,%s", df.format(latitude), df.format(longitude));
            // The language comes from the device's default locale, for example "en", so the
            // results are localized to the device.
            String realUrl = GOOGLE_MAPS_GEOCODER_API_BASE_URL.replace("{googleMapsApiKey}", googleMapsApiKey).replace("{languageValue}", Locale.getDefault().getLanguage())
                    .replace("{latlngValue}", latlngString);
            // API key is kept out of the log
            String logUrl = GOOGLE_MAPS_GEOCODER_API_BASE_URL.replace("{languageValue}", Locale.getDefault().getLanguage())
                    .replace("{latlngValue}", latlngString);
            // logUrl leaves the {googleMapsApiKey} placeholder unreplaced, so the logged URL shows
            // the coordinates and language but not the key.
            Logger.d(funcName + "real url=" + logUrl);

            OkHttpClient httpClient = DsmnServiceHelper.createHttpClient(context, realUrl);

            if (httpClient != null) {
                httpClient.newCall(new Request.Builder().url(realUrl).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        errorCallback.onCallServiceFail(requestCode, "DSMNI0001", e.getMessage(), "", "", 0, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                String stringData = response.body().string();
                                Logger.d(funcName + "response=" + stringData);

                                JSONObject dataObject = new JSONObject(stringData);
                                // A null result means the JSON parsed but lacked the expected
                                // structure, which is reported as its own DSMNI0001 message rather
                                // than a parse failure.
                                DsmnGoogleMapsPlaceDetail mapsDetail = getMapsDetail(dataObject);

                                if (mapsDetail != null) {
                                    // The reply is not trusted for coordinates: the detail always
                                    // carries the exact values the caller sent.
                                    mapsDetail.setLatitude(latitude);
                                    mapsDetail.setLongitude(longitude);
                                    successCallback.onGetGoogleMapsLocationDetail(requestCode, mapsDetail);
                                } else {
                                    errorCallback.onCallServiceFail(requestCode, "DSMNI0001", "Get place detail from JSON fail.", "", "", 0, null);
                                }
                            } catch (JSONException e) {
                                errorCallback.onCallServiceFail(requestCode, "DSMNI0001", "Parse JSON fail (" + e.getMessage() + ")", "", "", 0, null);
                            }
                        } else {
                            // Reports the HTTP status code, for example 403, along with the status
                            // line message.
                            errorCallback.onCallServiceFail(requestCode, "DSMNI0001", response.message(), "", "", response.code(), null);
                            response.body().close();
                        }
                    }
                });
            } else {
                // A null client means no request is sent, and this is reported as DSMNI0002.
                errorCallback.onCallServiceFail(requestCode, "DSMNI0002", "Create HTTP client object fail.", "", "", 0, null);
            }

        } catch (Exception e) {
            // Only errors raised before the request is enqueued land here, for example a null API
            // key making replace throw.
            if (errorCallback != null)
                errorCallback.onCallServiceFail(requestCode, "DSMNI0004", e.getMessage(), "", "", 0, null);
        }
    }

    /**
     * Returns null on any failure, including a missing "results" key, instead of throwing, so the
     * caller only needs a null check. Only the first result is examined.
     */
    private static DsmnGoogleMapsPlaceDetail getMapsDetail(JSONObject dataObject) {
        try {
            // An empty errorMag means success; any text set below marks a failure and is logged.
            String errorMag = "";

            JSONArray placeResultArray = dataObject.getJSONArray("results");
            String countryCode = "";
            String countryName = "";
            String formattedAddress = "";

            if (placeResultArray.length() > 0) {
                JSONObject result0Object = placeResultArray.getJSONObject(0);
                JSONArray addressComponentsArray = result0Object.getJSONArray("address_components");

                // formatted_address is only read when the first result has address components, so
                // a result without components fails even if it has an address.
                if (addressComponentsArray.length() > 0) {
                    formattedAddress = result0Object.getString("formatted_address");

                    // Stops at the first component whose types include "country". For example,
                    // components typed ["locality","political"] and then ["country","political"]
                    // with short_name "TH" and long_name "Thailand" give countryCode "TH".
                    for (int i = 0; i < addressComponentsArray.length(); i++) {
                        JSONObject component = addressComponentsArray.getJSONObject(i);
                        JSONArray typesArray = component.getJSONArray("types");

                        for (int j = 0; j < typesArray.length(); j++) {
                            String typeString = typesArray.getString(j);

                            if (typeString.equals("country")) {
                                countryCode = component.getString("short_name");
                                countryName = component.getString("long_name");
                                break;
                            }
                        }

                        // The inner break only leaves the types loop, so this check ends the outer
                        // loop once a country is found.
                        if (countryCode.length() > 0) {
                            break;
                        }
                    }
                } else {
                    errorMag = "Not found address component";
                }
            } else {
                errorMag = "No result list";
            }

            // A result with no country component still succeeds, with an empty country code and
            // name and only the address filled.
            if (errorMag.length() == 0) {
                DsmnGoogleMapsPlaceDetail placeDetail = new DsmnGoogleMapsPlaceDetail();
                placeDetail.setFormattedAddress(formattedAddress);
                placeDetail.setCountryCode(countryCode);
                placeDetail.setCountryName(countryName);

                return placeDetail;
            } else {
                Logger.e(errorMag);
                return null;
            }
        } catch (JSONException e) {
            Logger.e("Parse place JSON fail.", e);
            return null;
        } catch (Exception e) {
            Logger.e("Parse place JSON fail.", e);
            return null;
        }
    }
}
