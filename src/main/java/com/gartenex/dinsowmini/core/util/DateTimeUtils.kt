/*
 * Converts between Date values and timestamp strings, both for API traffic and for display. Each
 * call builds its own SimpleDateFormat, so no formatter instance is shared between calls or
 * threads. Output is written either in UTC with a literal Z or in the device zone with a numeric
 * offset. Incoming strings are tried first against the literal-Z pattern and then against the
 * numeric-offset pattern.
 */
package com.gartenex.dinsowmini.core.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateTimeUtils {
    companion object {
        const val UTC_TIMEZONE_ID: String = "UTC"
        /**
         * The quoted 'Z' is matched as plain text and is not read as an offset, so the formatter's
         * zone must be set to UTC for the digits to mean UTC.
         */
        const val UTC_DATETIME_FULL_FORMAT: String =
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

        const val UTC_DATETIME_FULL_FORMAT2: String =
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ" // "Z" use RFC 822 Time Zone

        /**
         * Returns the device's current offset in RFC 822 form, e.g. "+0800". The GMT calendar only
         * supplies the instant, because the formatter uses the default zone.
         */
        fun getTimezoneOffset(): String {
            val calendar = Calendar.getInstance(
                TimeZone.getTimeZone("GMT"),
                Locale.getDefault()
            )
            val currentLocalTime = calendar.time
            val date = SimpleDateFormat("Z").format(currentLocalTime)

            return date
        }

        /**
         * XXX gives "+08:00"; a zero offset, which XXX prints as "Z", is written as "+00:00".
         */
        fun getTimezoneOffsetWithGMTAndName(): String {
            val sdf1 = SimpleDateFormat("XXX")
            val sdf2 = SimpleDateFormat("zzzz")
            val dt = Date()
            val offset = sdf1.format(dt).let { if (it == "Z") "+00:00" else it }
            val gmtName = sdf2.format(dt)
            return "GMT" + offset + " " + "(" + gmtName + ")"
        }

        fun getTimezoneOffsetWithGMT(): String {
            val sdf1 = SimpleDateFormat("XXX")
            val dt = Date()
            val offset = sdf1.format(dt).let { if (it == "Z") "+00:00" else it }
            return "GMT" + offset
        }

        /**
         * Gives the same output as getIso8601DateTimeStringWithZTimezone: UTC time to the
         * millisecond, ending in a literal Z.
         */
        fun getIso8601UtcDateTimeString(dt: Date): String {
            val sdf = SimpleDateFormat(UTC_DATETIME_FULL_FORMAT, Locale.US)
            val utcTz = TimeZone.getTimeZone(UTC_TIMEZONE_ID)
            sdf.timeZone = utcTz
            return sdf.format(dt)
        }

        /**
         * No zone is set, so the device's default zone applies and the suffix is its numeric
         * offset, e.g. "+0800", rather than Z.
         */
        fun getIso8601DateTimeString(dt: Date): String {
            // "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
            val sdf = SimpleDateFormat(UTC_DATETIME_FULL_FORMAT2, Locale.US)
            return sdf.format(dt)
        }

        fun getIso8601DateTimeStringWithZTimezone(dt: Date): String {
            val sdf = SimpleDateFormat(UTC_DATETIME_FULL_FORMAT, Locale.US)
            val utcTz = TimeZone.getTimeZone(UTC_TIMEZONE_ID)
            sdf.timeZone = utcTz
            return sdf.format(dt)
        }

        /**
         * Tries the literal-Z pattern, then the numeric-offset pattern, then epoch milliseconds,
         * and renders the result with formatString in the device zone and locale. For example,
         * "1000" fails both patterns and becomes one second past the epoch, while "0", "-5" or
         * "abc" yield "".
         */
        fun getLocalStringFromUtcString(dtString: String, formatString: String): String {
            val sdfUtc = SimpleDateFormat(UTC_DATETIME_FULL_FORMAT, Locale.US)
            val utcTz = TimeZone.getTimeZone(UTC_TIMEZONE_ID)
            sdfUtc.timeZone = utcTz

            val sdfUtc2 = SimpleDateFormat(UTC_DATETIME_FULL_FORMAT2, Locale.US)
            sdfUtc2.timeZone = utcTz

            var dt: String
            val sdfOutput = SimpleDateFormat(formatString, Locale.getDefault())
            sdfOutput.timeZone = TimeZone.getDefault()
            try {
                dt = sdfOutput.format(sdfUtc.parse(dtString))
            } catch (ex: ParseException) {
                try {
                    dt = sdfOutput.format(sdfUtc2.parse(dtString))
                } catch (ex2: ParseException) {
                    // Fall back to a millisecond timestamp
                    try {
                        if (dtString.toLong() > 0) {
                            return sdfOutput.format(Date(dtString.toLong()))
                        }
                    } catch (ex2: NumberFormatException) {
                        return ""
                    }

                    return ""
                }
            }

            return dt
        }

        /**
         * Returns null when neither pattern parses. In the fallback, the offset written in the
         * string fixes the instant, so the default zone set on sdf2 does not change the result.
         */
        fun getLocalDtFromUtcString(dtString: String): Date? {
            val sdfUtc = SimpleDateFormat(UTC_DATETIME_FULL_FORMAT, Locale.US)
            val utcTz = TimeZone.getTimeZone(UTC_TIMEZONE_ID)
            sdfUtc.timeZone = utcTz

            var dt: Date? = null
            try {
                dt = sdfUtc.parse(dtString)
            } catch (ex: ParseException) {
                val sdf2 = SimpleDateFormat(UTC_DATETIME_FULL_FORMAT2, Locale.US)
                sdf2.timeZone = TimeZone.getDefault()
                try {
                    dt = sdf2.parse(dtString)
                } catch (ex2: ParseException) {

                }
            }

            return dt
        }

        /**
         * Month and day names follow the US locale, but the time is shown in the device's default
         * zone.
         */
        fun formatDateTime(dt: Date, dtFormat: String): String {
            val sdf = SimpleDateFormat(dtFormat, Locale.US)
            sdf.timeZone = TimeZone.getDefault()
            return sdf.format(dt)
        }
    }
}
