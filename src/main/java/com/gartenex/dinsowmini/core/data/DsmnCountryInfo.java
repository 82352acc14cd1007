/*
 * Captures the device's country code and current UTC offset once, through the static create
 * method, since the constructor is private and neither value has a setter.
 */
package com.gartenex.dinsowmini.core.data;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DsmnCountryInfo {
    private String countryCode = "";
    private String timezoneOffset = "";

    private DsmnCountryInfo(String timezoneOffset, String countryCode) {
        this.timezoneOffset = timezoneOffset;
        this.countryCode = countryCode;
    }

    public static DsmnCountryInfo create(Context context) {
        // Get the country
        String localeCountry = Locale.getDefault().getCountry();
        String countryCode = null;
        // An empty locale country, as a default locale with no country part gives, falls back to
        // "TH".
        if(localeCountry.length() == 0) {
            // Default value
            countryCode = "TH";
        } else {
            countryCode = localeCountry;
        }
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // Hours and minutes use truncating division made positive by Math.abs, the sign is added
        // next, and the class [GMT|:] strips G, M, T and colons: +7h is 25200000 ms, "07:00",
        // "GMT+07:00", then "+0700"; -5h30 is -19800000 ms, hours 5, minutes |-330 % 60| = 30,
        // giving "-0530".
        String offset = String.format(Locale.US, "%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;
        offset = offset.replaceAll("[GMT|:]","");

        return new DsmnCountryInfo(offset, countryCode);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }
}
