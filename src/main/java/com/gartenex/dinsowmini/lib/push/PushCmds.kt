/*
 * Defines the integer codes that identify push messages and pure lookup functions over a single
 * code, with no shared state and no required call order. A caller holding a received code can fold
 * it into a group with getGroupOfCmd, get a readable label from getCmdName, and check whether it
 * counts as an alert with isAlertPush. Two separate checks cover automatic reading: one returns a
 * fixed list of codes and the other answers for any single code. Every lookup is a `when` over the
 * constants below, so a newly added code must be added to each `when` or it falls into that
 * function's default branch. @JvmStatic lets Java callers write PushCmds.getCmdName(cmd) without
 * going through Companion.
 */
package com.gartenex.dinsowmini.lib.push

/**
 * Holds no instance state; every member lives in the companion object, so creating a PushCmds
 * instance gives access to nothing.
 */
class PushCmds {
    /**
     * The codes are `const val`, so they are compile-time constants that can serve as `when`
     * branch labels and are inlined at each place they are used. If two constants ever shared a
     * value, the earlier branch of each `when` would win.
     */
    companion object {
        // push cmd groups - for functional related
        @JvmStatic
        fun getGroupOfCmd(cmd: Int): Int {
            // Each known code is returned unchanged as its own group id, except that high and low
            // readings of one vital sign share the id of the high code. Any other value gives 0,
            // and no declared code is 0, so 0 reliably means the code is unknown. For example,
            // 11015 (ROBOT_ONLINE) gives 11015, and 99999 gives 0.
            return when (cmd) {
                // robot operation
                ROBOT_EMERGENCY_CALL -> ROBOT_EMERGENCY_CALL
                ROBOT_SEEM_WAKE_UP -> ROBOT_SEEM_WAKE_UP
                ROBOT_SEEM_OUT_FROM_BED -> ROBOT_SEEM_OUT_FROM_BED
                ROBOT_NO_MOVEMENT -> ROBOT_NO_MOVEMENT
                ROBOT_DISAPPEAR -> ROBOT_DISAPPEAR

                ROBOT_FACTORY_RESET -> ROBOT_FACTORY_RESET
                ROBOT_SOFTWARE_UPDATE_AVAILABLE -> ROBOT_SOFTWARE_UPDATE_AVAILABLE
                ROBOT_SOFTWARE_UPDATE_STATUS -> ROBOT_SOFTWARE_UPDATE_STATUS
                ROBOT_ONLINE -> ROBOT_ONLINE
                ROBOT_INVITE_USER_FOR_VIDEO_CALL -> ROBOT_INVITE_USER_FOR_VIDEO_CALL
                ROBOT_REPORTS_BATTERY_STATUS -> ROBOT_REPORTS_BATTERY_STATUS
                ROBOT_DISCONNECTED -> ROBOT_DISCONNECTED

                ROBOT_TURN_OFF-> ROBOT_TURN_OFF
                ROBOT_LOW_BATTERY -> ROBOT_LOW_BATTERY

                // The robot's measurement code 11007 forms its own group and is not merged with
                // the elder blood-pressure group 12045 further down.
                ROBOT_BLOOD_PRESSURE_MEASURED -> ROBOT_BLOOD_PRESSURE_MEASURED

                // elder related
                ELDER_MAPPED_WITH_ROBOT -> ELDER_MAPPED_WITH_ROBOT
                ELDER_UNMAPPED_FROM_ROBOT -> ELDER_UNMAPPED_FROM_ROBOT
                ELDER_PROFILE_CHANGED -> ELDER_PROFILE_CHANGED

                ELDER_CONTACT_ADDED -> ELDER_CONTACT_ADDED
                ELDER_CONTACT_UPDATED -> ELDER_CONTACT_UPDATED
                ELDER_CONTACT_DELETED -> ELDER_CONTACT_DELETED

                ELDER_DRUG_USAGE_UPDATED -> ELDER_DRUG_USAGE_UPDATED
                ELDER_DRUG_ADDED -> ELDER_DRUG_ADDED
                ELDER_DRUG_UPDATED -> ELDER_DRUG_UPDATED
                ELDER_DRUG_DELETED -> ELDER_DRUG_DELETED

                ELDER_CONTENT_UPLOADED -> ELDER_CONTENT_UPLOADED
                ELDER_CONTENT_DOWNLOADED -> ELDER_CONTENT_DOWNLOADED
                ELDER_CONTENT_DELETED -> ELDER_CONTENT_DELETED

                ELDER_CONTENT_ALBUM_CREATED -> ELDER_CONTENT_ALBUM_CREATED
                ELDER_CONTENT_ALBUM_CHANGED -> ELDER_CONTENT_ALBUM_CHANGED
                ELDER_CONTENT_ALBUM_DELETED -> ELDER_CONTENT_ALBUM_DELETED
                ELDER_CONTENT_FILE_MOVED -> ELDER_CONTENT_FILE_MOVED

                ELDER_MONITOR_LINE_SET -> ELDER_MONITOR_LINE_SET
                ELDER_MONITOR_LINE_CANCELLED -> ELDER_MONITOR_LINE_CANCELLED
                ELDER_MONITOR_USER_DELETED -> ELDER_MONITOR_USER_DELETED
                ELDER_PENDING_MONITOR_USER_DELETED -> ELDER_PENDING_MONITOR_USER_DELETED

                ELDER_DRUG_REMINDER_ALERTED -> ELDER_DRUG_REMINDER_ALERTED
                ELDER_DRUG_REMINDER_SNOOZED -> ELDER_DRUG_REMINDER_SNOOZED
                ELDER_DRUG_REMINDER_ACKNOWLEDGED -> ELDER_DRUG_REMINDER_ACKNOWLEDGED
                ELDER_DRUG_REMINDER_IS_NOT_ACKNOWLEDGED -> ELDER_DRUG_REMINDER_IS_NOT_ACKNOWLEDGED
                ELDER_GENERAL_REMINDER_CREATED -> ELDER_GENERAL_REMINDER_CREATED
                ELDER_GENERAL_REMINDER_UPDATED -> ELDER_GENERAL_REMINDER_UPDATED
                ELDER_GENERAL_REMINDER_DELETED -> ELDER_GENERAL_REMINDER_DELETED
                ELDER_GUESS_GAME_QUESTION_CREATED -> ELDER_GUESS_GAME_QUESTION_CREATED
                ELDER_GUESS_GAME_QUESTION_UPDATED -> ELDER_GUESS_GAME_QUESTION_UPDATED
                ELDER_GUESS_GAME_QUESTION_DELETED -> ELDER_GUESS_GAME_QUESTION_DELETED
                ELDER_GENERAL_REMINDER_ALERTED -> ELDER_GENERAL_REMINDER_ALERTED
                ELDER_GENERAL_REMINDER_SNOOZED -> ELDER_GENERAL_REMINDER_SNOOZED
                ELDER_GENERAL_REMINDER_ACKNOWLEDGED -> ELDER_GENERAL_REMINDER_ACKNOWLEDGED
                ELDER_GENERAL_REMINDER_IS_NOT_ACKNOWLEDGED -> ELDER_GENERAL_REMINDER_IS_NOT_ACKNOWLEDGED
                ELDER_PRIVACY_PASSCODE_CHANGED -> ELDER_PRIVACY_PASSCODE_CHANGED

                ELDER_MAKE_CALL_TO_CONTACT -> ELDER_MAKE_CALL_TO_CONTACT

                ELDER_IS_VERIFIED -> ELDER_IS_VERIFIED

                // Several labels on one branch merge paired readings. For example,
                // ELDER_LOW_BLOOD_PRESSURE (12046) matches here and returns 12045, so grouping or
                // de-duplicating by the result treats high and low blood-pressure pushes as one
                // kind.
                ELDER_HIGH_BLOOD_PRESSURE, ELDER_LOW_BLOOD_PRESSURE -> ELDER_HIGH_BLOOD_PRESSURE
                ELDER_HIGH_BODY_TEMPERATURE, ELDER_LOW_BODY_TEMPERATURE -> ELDER_HIGH_BODY_TEMPERATURE
                ELDER_HIGH_HEART_RATE, ELDER_LOW_HEART_RATE -> ELDER_HIGH_HEART_RATE
                // Oxygen saturation has only a low code, so it stays in a group of its own.
                // ELDER_RESPIRATION_RATE_DATA_UPDATED also stays separate from the high/low
                // respiration pair on the next branch.
                ELDER_LOW_SPO2 -> ELDER_LOW_SPO2
                ELDER_RESPIRATION_RATE_DATA_UPDATED -> ELDER_RESPIRATION_RATE_DATA_UPDATED
                ELDER_HIGH_RESPIRATION_RATE, ELDER_LOW_RESPIRATION_RATE -> ELDER_HIGH_RESPIRATION_RATE
                ELDER_CANNOT_DETECT_RESPIRATION_RATE -> ELDER_CANNOT_DETECT_RESPIRATION_RATE
                ELDER_MOVEMENT_STATUS_UPDATED -> ELDER_MOVEMENT_STATUS_UPDATED
                ELDER_NO_MOVEMENT_EXCEED_TIME -> ELDER_NO_MOVEMENT_EXCEED_TIME
                ELDER_TRACKING_STATUS_UPDATED -> ELDER_TRACKING_STATUS_UPDATED
                ELDER_IS_TRACKING -> ELDER_IS_TRACKING

                // user operation
                USER_PROFILE_CHANGED -> USER_PROFILE_CHANGED
                USER_REQUEST_OTHER_USER_MONITOR_ELDER -> USER_REQUEST_OTHER_USER_MONITOR_ELDER
                USER_ACCEPT_ELDER_MONITORING_INVITATION -> USER_ACCEPT_ELDER_MONITORING_INVITATION
                USER_REJECT_ELDER_MONITORING_INVITATION -> USER_REJECT_ELDER_MONITORING_INVITATION
                USER_STOP_MONITOR_ELDER -> USER_STOP_MONITOR_ELDER
                USER_START_VIDEO_CALL_TO_ELDER -> USER_START_VIDEO_CALL_TO_ELDER
                USER_FORCE_ROBOT_UPDATE_SOFTWARE -> USER_FORCE_ROBOT_UPDATE_SOFTWARE
                USER_FORCE_LOGGED_OUT -> USER_FORCE_LOGGED_OUT
                // Every constant declared below has a branch in this `when`. A newly added code
                // left out of it would be grouped as 0 along with unknown input.
                USER_AI_NOSE_PREDICTION_RESULT -> USER_AI_NOSE_PREDICTION_RESULT

                else -> 0
            }
        }

        /**
         * Turns a code into a fixed English label that starts with a "(robot)", "(elder)" or
         * "(user)" tag. Unknown codes give an empty string, so a blank result can be used to
         * detect a code the label table does not know.
         */
        @JvmStatic
        fun getCmdName(cmd: Int): String {
            // Unlike getGroupOfCmd, high and low vital readings get separate labels here. For
            // example, 12045 gives "(elder) High blood pressure" while 12046 gives "(elder) Low
            // blood pressure", even though both share group 12045.
            return when (cmd) {
                ROBOT_EMERGENCY_CALL -> "(robot) Call for service."
                ROBOT_SEEM_WAKE_UP -> "(robot) Seem wake up."
                ROBOT_SEEM_OUT_FROM_BED -> "(robot) Seem to out from bed."
                ROBOT_NO_MOVEMENT -> "(robot) No movement."
                ROBOT_DISAPPEAR -> "(robot) Disappear."

                ROBOT_FACTORY_RESET -> "(robot) Factory reset."
                ROBOT_SOFTWARE_UPDATE_AVAILABLE -> "(robot) Software update available."
                ROBOT_SOFTWARE_UPDATE_STATUS -> "(robot) Software update status"
                ROBOT_ONLINE -> "(robot) Robot online"
                ROBOT_INVITE_USER_FOR_VIDEO_CALL -> "(robot) Robot invites user for video call"
                ROBOT_REPORTS_BATTERY_STATUS -> "(robot) Robot reports battery status"
                ROBOT_DISCONNECTED -> "(robot) Robot disconnected"

                ROBOT_TURN_OFF-> "(robot) Robot turn off"
                ROBOT_LOW_BATTERY -> "(robot) Low battery"

                // The label for 11007 is worded as a measurement update rather than naming blood
                // pressure, so text shown to users for this code comes from this string, not from
                // the constant's name.
                ROBOT_BLOOD_PRESSURE_MEASURED -> "(robot) Measurement data updated"

                // elder related
                ELDER_MAPPED_WITH_ROBOT -> "(elder) Elder mapped with robot."
                ELDER_UNMAPPED_FROM_ROBOT -> "(elder) Elder unmapped from robot."
                ELDER_PROFILE_CHANGED -> "(elder) Elder's profile changed."

                ELDER_CONTACT_ADDED -> "(elder) Elder's contact added."
                ELDER_CONTACT_UPDATED -> "(elder) Elder's contact changed."
                ELDER_CONTACT_DELETED -> "(elder) Elder's contact deleted."

                ELDER_DRUG_USAGE_UPDATED -> "(elder) Elder's drug usage changed."
                ELDER_DRUG_ADDED -> "(elder) Elder's drug added."
                ELDER_DRUG_UPDATED -> "(elder) Elder's drug changed."
                ELDER_DRUG_DELETED -> "(elder) Elder's drug deleted."

                ELDER_CONTENT_UPLOADED -> "(elder) Elder's content uploaded."
                ELDER_CONTENT_DELETED -> "(elder) Elder's content deleted."
                ELDER_CONTENT_DOWNLOADED -> "(elder) Elder's content downloaded."
                ELDER_CONTENT_ALBUM_CREATED -> "(elder) Elder's content album created."
                ELDER_CONTENT_ALBUM_CHANGED -> "(elder) Elder's content album changed."
                ELDER_CONTENT_ALBUM_DELETED -> "(elder) Elder's content album and its files deleted."
                ELDER_CONTENT_FILE_MOVED -> "(elder) Elder's content file move to new category or album."

                ELDER_MONITOR_LINE_SET -> "(elder) Elder's monitor line set."
                ELDER_MONITOR_LINE_CANCELLED -> "(elder) Monitor line cancelled"
                ELDER_MONITOR_USER_DELETED -> "(elder) Elder's monitor user deleted."
                ELDER_PENDING_MONITOR_USER_DELETED -> "(elder) Elder's pending monitor user deleted."
                // Listed with the monitor-line codes here, but its numeric value 12044 sits beside
                // ELDER_MONITOR_LINE_CANCELLED (12043), not in the 12012–12014 range.
                ELDER_IS_VERIFIED -> "(elder) Notification verified."

                ELDER_DRUG_REMINDER_ALERTED -> "(elder) Edler's drug reminder alert at robot."
                ELDER_DRUG_REMINDER_SNOOZED -> "(elder) Elder's drug reminder snoozed by robot."
                ELDER_DRUG_REMINDER_ACKNOWLEDGED -> "(elder) Elder's drug reminder acknowlege by elder."
                ELDER_DRUG_REMINDER_IS_NOT_ACKNOWLEDGED -> "(elder) Elder's drug reminder is not acknowledged"
                ELDER_GENERAL_REMINDER_CREATED -> "(elder) Elder's general reminder created."
                ELDER_GENERAL_REMINDER_UPDATED -> "(elder) Elder's general reminder updated."
                ELDER_GENERAL_REMINDER_DELETED -> "(elder) Elder's general reminder deleted."
                ELDER_GUESS_GAME_QUESTION_CREATED -> "(elder) Elder's guess game question created."
                ELDER_GUESS_GAME_QUESTION_UPDATED -> "(elder) Elder's guess game question updated."
                ELDER_GUESS_GAME_QUESTION_DELETED -> "(elder) Elder's guess game question deleted."
                ELDER_GENERAL_REMINDER_ALERTED -> "(elder) Elder's general reminder alert at robot."
                ELDER_GENERAL_REMINDER_SNOOZED -> "(elder) Elder's general reminder snoozed by robot."
                ELDER_GENERAL_REMINDER_ACKNOWLEDGED -> "(elder) Elder's general reminder acknowlege by elder."
                ELDER_GENERAL_REMINDER_IS_NOT_ACKNOWLEDGED -> "(elder) Elder's general reminder is not acknowledged"
                ELDER_MAKE_CALL_TO_CONTACT -> "(elder) Elder make a call to contact."
                ELDER_PRIVACY_PASSCODE_CHANGED -> "(elder) Elder's privacy passcode changed."

                ELDER_HIGH_BLOOD_PRESSURE -> "(elder) High blood pressure"
                ELDER_LOW_BLOOD_PRESSURE -> "(elder) Low blood pressure"
                ELDER_HIGH_BODY_TEMPERATURE -> "(elder) High body temperature"
                ELDER_LOW_BODY_TEMPERATURE -> "(elder) Low body temperature"
                ELDER_HIGH_HEART_RATE -> "(elder) High heart rate"
                ELDER_LOW_HEART_RATE -> "(elder) Low heart rate"
                ELDER_LOW_SPO2 -> "(elder) Low SPO2"
                ELDER_RESPIRATION_RATE_DATA_UPDATED -> "(elder) Respiration rate updated"
                ELDER_HIGH_RESPIRATION_RATE -> "(elder) High respiration rate"
                ELDER_LOW_RESPIRATION_RATE -> "(elder) Low respiration rate"
                ELDER_CANNOT_DETECT_RESPIRATION_RATE -> "(elder) Cannot detect respiration rate"
                ELDER_MOVEMENT_STATUS_UPDATED -> "(elder) Movement status updated"
                ELDER_NO_MOVEMENT_EXCEED_TIME -> "(elder) No movement exceed time"
                ELDER_TRACKING_STATUS_UPDATED -> "(elder) Tracking status updated"
                ELDER_IS_TRACKING -> "(elder) Elder is tracking"

                // user operation
                USER_PROFILE_CHANGED -> "(user) User's profile changed."
                USER_REQUEST_OTHER_USER_MONITOR_ELDER -> "(user) User invites other user to monitor elder."
                USER_ACCEPT_ELDER_MONITORING_INVITATION -> "(user) User accepts invitation for monitor elder."
                USER_REJECT_ELDER_MONITORING_INVITATION -> "(user) User rejects invitation for monitor elder."
                USER_STOP_MONITOR_ELDER -> "(user) User stops monitor elder."
                USER_START_VIDEO_CALL_TO_ELDER -> "(user) User start video call to elder."
                USER_FORCE_ROBOT_UPDATE_SOFTWARE -> "(user) User force robot update software"
                USER_FORCE_LOGGED_OUT -> "(user) User forced log out from other device."
                // The code 14001 lies outside the 13xxx user range but is still tagged "(user)".
                USER_AI_NOSE_PREDICTION_RESULT -> "(user) AI-Nose prediction result"

                else -> ""
            }
        }

        // robot
        const val ROBOT_EMERGENCY_CALL = 11001
        /**
         * The leading digits give the family: 11xxx for robot, 12xxx for elder, 13xxx for user.
         * Within a family the values are not contiguous.
         */
        const val ROBOT_SEEM_WAKE_UP = 11002
        const val ROBOT_SEEM_OUT_FROM_BED = 11003
        const val ROBOT_NO_MOVEMENT = 11004
        const val ROBOT_DISAPPEAR = 11005
        /**
         * 11007 is declared after 11005 and before 11012, so the codes from 11008 to 11011 and
         * 11017 have no constant in this table and map to 0 and "" in the lookups above.
         */
        const val ROBOT_BLOOD_PRESSURE_MEASURED = 11007

        /**
         * Declaration order follows topic, not value, so check the full list for a clash before
         * choosing a number for a new code.
         */
        const val ROBOT_FACTORY_RESET = 11012
        const val ROBOT_SOFTWARE_UPDATE_AVAILABLE = 11013
        const val ROBOT_SOFTWARE_UPDATE_STATUS = 11014
        const val ROBOT_ONLINE = 11015
        const val ROBOT_INVITE_USER_FOR_VIDEO_CALL = 11016
        const val ROBOT_REPORTS_BATTERY_STATUS = 11018
        const val ROBOT_DISCONNECTED = 11019

        const val ROBOT_TURN_OFF = 11020
        const val ROBOT_LOW_BATTERY = 11021

        // elder
        const val ELDER_MAPPED_WITH_ROBOT = 12001
        const val ELDER_UNMAPPED_FROM_ROBOT = 12002
        const val ELDER_PROFILE_CHANGED = 12003

        const val ELDER_CONTACT_ADDED = 12004
        const val ELDER_CONTACT_UPDATED = 12005
        const val ELDER_CONTACT_DELETED = 12006

        const val ELDER_DRUG_USAGE_UPDATED = 12007
        const val ELDER_DRUG_ADDED = 12008
        const val ELDER_DRUG_UPDATED = 12009
        const val ELDER_DRUG_DELETED = 12010

        const val ELDER_CONTENT_UPLOADED = 12011
        /**
         * Content codes jump from 12011 to 12021. The values from 12012 to 12020 belong to
         * monitor-line, reminder and guess-game codes declared further down.
         */
        const val ELDER_CONTENT_DELETED = 12021
        const val ELDER_CONTENT_DOWNLOADED = 12022
        const val ELDER_CONTENT_ALBUM_CREATED = 12023
        const val ELDER_CONTENT_ALBUM_CHANGED = 12024
        const val ELDER_CONTENT_ALBUM_DELETED = 12025
        const val ELDER_CONTENT_FILE_MOVED = 12026

        const val ELDER_MONITOR_LINE_SET = 12012
        /**
         * 12043 is declared next to 12012 because of its topic; the numeric neighbours are
         * ELDER_GENERAL_REMINDER_IS_NOT_ACKNOWLEDGED (12041) and ELDER_IS_VERIFIED (12044).
         */
        const val ELDER_MONITOR_LINE_CANCELLED = 12043
        const val ELDER_MONITOR_USER_DELETED = 12013
        const val ELDER_PENDING_MONITOR_USER_DELETED = 12014
        const val ELDER_IS_VERIFIED = 12044

        const val ELDER_DRUG_REMINDER_ALERTED = 12027
        const val ELDER_DRUG_REMINDER_SNOOZED = 12028
        const val ELDER_DRUG_REMINDER_ACKNOWLEDGED = 12029
        /**
         * The "not acknowledged" reminder codes use 12040 and 12041, well after their sibling
         * alert, snooze and acknowledge codes at 12027–12032.
         */
        const val ELDER_DRUG_REMINDER_IS_NOT_ACKNOWLEDGED = 12040

        const val ELDER_GENERAL_REMINDER_CREATED = 12015
        const val ELDER_GENERAL_REMINDER_UPDATED = 12016
        const val ELDER_GENERAL_REMINDER_DELETED = 12017
        const val ELDER_GUESS_GAME_QUESTION_CREATED = 12018
        const val ELDER_GUESS_GAME_QUESTION_UPDATED = 12019
        const val ELDER_GUESS_GAME_QUESTION_DELETED = 12020
        const val ELDER_GENERAL_REMINDER_ALERTED = 12030
        const val ELDER_GENERAL_REMINDER_SNOOZED = 12031
        const val ELDER_GENERAL_REMINDER_ACKNOWLEDGED = 12032
        const val ELDER_GENERAL_REMINDER_IS_NOT_ACKNOWLEDGED = 12041
        const val ELDER_MAKE_CALL_TO_CONTACT = 12033
        const val ELDER_PRIVACY_PASSCODE_CHANGED = 12039

        /**
         * The vital-sign and tracking codes fill the contiguous range 12045–12059, with high and
         * low codes of one measurement next to each other.
         */
        const val ELDER_HIGH_BLOOD_PRESSURE = 12045
        const val ELDER_LOW_BLOOD_PRESSURE = 12046
        const val ELDER_HIGH_BODY_TEMPERATURE = 12047
        const val ELDER_LOW_BODY_TEMPERATURE = 12048
        const val ELDER_HIGH_HEART_RATE = 12049
        const val ELDER_LOW_HEART_RATE = 12050
        const val ELDER_LOW_SPO2 = 12051
        const val ELDER_RESPIRATION_RATE_DATA_UPDATED = 12052
        const val ELDER_HIGH_RESPIRATION_RATE = 12053
        const val ELDER_LOW_RESPIRATION_RATE = 12054
        const val ELDER_CANNOT_DETECT_RESPIRATION_RATE = 12055
        const val ELDER_MOVEMENT_STATUS_UPDATED = 12056
        const val ELDER_NO_MOVEMENT_EXCEED_TIME = 12057
        const val ELDER_TRACKING_STATUS_UPDATED = 12058
        const val ELDER_IS_TRACKING = 12059

        // user
        const val USER_PROFILE_CHANGED = 13001
        /**
         * User codes are not contiguous either: 13006, 13008, 13009 and 13011 have no constant
         * here.
         */
        const val USER_REQUEST_OTHER_USER_MONITOR_ELDER = 13002
        const val USER_ACCEPT_ELDER_MONITORING_INVITATION = 13003
        const val USER_REJECT_ELDER_MONITORING_INVITATION = 13004
        const val USER_STOP_MONITOR_ELDER = 13005
        const val USER_START_VIDEO_CALL_TO_ELDER = 13010
        const val USER_FORCE_ROBOT_UPDATE_SOFTWARE = 13012
        /**
         * 13007 is declared after 13012, so the order in this block does not follow the numeric
         * order.
         */
        const val USER_FORCE_LOGGED_OUT = 13007
        /**
         * This code lies in its own 14xxx block but is declared with the user codes and labelled
         * "(user)".
         */
        const val USER_AI_NOSE_PREDICTION_RESULT = 14001

        /**
         * Returns a fixed set of codes for callers that want the whole set at once rather than
         * testing one code at a time.
         */
        @JvmStatic
        fun getAutomaticReadPushCmds(): List<Int> {
            // listOf builds a new read-only list on each call, holding 24 codes. Every one of them
            // is also among the codes for which isAlertPush returns true, while codes such as
            // ROBOT_EMERGENCY_CALL and the vital-sign codes are alerts but are absent from this
            // list.
            return listOf(
                ROBOT_SOFTWARE_UPDATE_AVAILABLE,
                ROBOT_SOFTWARE_UPDATE_STATUS,
                ROBOT_ONLINE,
                ELDER_MONITOR_LINE_SET,
                ELDER_MONITOR_USER_DELETED,
                ELDER_PENDING_MONITOR_USER_DELETED,
                ELDER_DRUG_REMINDER_ALERTED,
                ELDER_DRUG_REMINDER_SNOOZED,
                ELDER_DRUG_REMINDER_ACKNOWLEDGED,
                ELDER_GENERAL_REMINDER_ALERTED,
                ELDER_GENERAL_REMINDER_SNOOZED,
                ELDER_GENERAL_REMINDER_ACKNOWLEDGED,
                ELDER_MAKE_CALL_TO_CONTACT,
                ELDER_DRUG_REMINDER_IS_NOT_ACKNOWLEDGED,
                ELDER_GENERAL_REMINDER_IS_NOT_ACKNOWLEDGED,
                ELDER_MONITOR_LINE_CANCELLED,
                ELDER_IS_VERIFIED,
                ELDER_IS_TRACKING,
                USER_REQUEST_OTHER_USER_MONITOR_ELDER,
                USER_ACCEPT_ELDER_MONITORING_INVITATION,
                USER_REJECT_ELDER_MONITORING_INVITATION,
                USER_STOP_MONITOR_ELDER,
                USER_FORCE_ROBOT_UPDATE_SOFTWARE,
                USER_AI_NOSE_PREDICTION_RESULT
            )
        }

        // every push cmd is treated as automatically read
        @JvmStatic
        fun isAutomaticReadPushCmd(cmd: Int): Boolean {
            // The argument is not examined and the list from getAutomaticReadPushCmds is not
            // consulted. So the two can disagree: ROBOT_EMERGENCY_CALL (11001) or an unknown 99999
            // give true here but are not in that list.
            return true
        }

        /**
         * Answers whether a code belongs to a fixed set of alert codes, returning false for
         * anything outside it, including unknown values.
         */
        @JvmStatic
        fun isAlertPush(cmd: Int): Boolean {
            // Status and data codes such as ELDER_MOVEMENT_STATUS_UPDATED,
            // ELDER_TRACKING_STATUS_UPDATED, ELDER_RESPIRATION_RATE_DATA_UPDATED,
            // ROBOT_REPORTS_BATTERY_STATUS, ROBOT_BLOOD_PRESSURE_MEASURED and
            // USER_FORCE_LOGGED_OUT are not listed and give false. Content, contact and
            // drug-record changes also give false.
            return when (cmd) {
                // Unlike getGroupOfCmd, each high and low vital code below is listed on its own,
                // so adding a new paired code means adding both labels here as well.
                ROBOT_EMERGENCY_CALL,
                ROBOT_SEEM_WAKE_UP,
                ROBOT_SEEM_OUT_FROM_BED,
                ROBOT_NO_MOVEMENT,
                ROBOT_DISAPPEAR,

                ROBOT_FACTORY_RESET,
                ROBOT_SOFTWARE_UPDATE_AVAILABLE,
                ROBOT_SOFTWARE_UPDATE_STATUS,
                ROBOT_ONLINE,

                ROBOT_DISCONNECTED,
                ROBOT_TURN_OFF,
                ROBOT_LOW_BATTERY,

                ELDER_MONITOR_LINE_SET,
                ELDER_MONITOR_USER_DELETED,
                ELDER_PENDING_MONITOR_USER_DELETED,

                ELDER_DRUG_REMINDER_ALERTED,
                ELDER_DRUG_REMINDER_SNOOZED,
                ELDER_DRUG_REMINDER_ACKNOWLEDGED,
                ELDER_GENERAL_REMINDER_ACKNOWLEDGED,
                ELDER_GENERAL_REMINDER_ALERTED,
                ELDER_GENERAL_REMINDER_SNOOZED,
                ELDER_MAKE_CALL_TO_CONTACT,
                ELDER_MONITOR_LINE_CANCELLED,
                ELDER_IS_VERIFIED,

                ELDER_HIGH_BLOOD_PRESSURE,
                ELDER_LOW_BLOOD_PRESSURE,
                ELDER_HIGH_BODY_TEMPERATURE,
                ELDER_LOW_BODY_TEMPERATURE,
                ELDER_HIGH_HEART_RATE,
                ELDER_LOW_HEART_RATE,
                ELDER_LOW_SPO2,
                ELDER_HIGH_RESPIRATION_RATE,
                ELDER_LOW_RESPIRATION_RATE,
                ELDER_CANNOT_DETECT_RESPIRATION_RATE,

                USER_REQUEST_OTHER_USER_MONITOR_ELDER,
                USER_ACCEPT_ELDER_MONITORING_INVITATION,
                USER_REJECT_ELDER_MONITORING_INVITATION,
                USER_STOP_MONITOR_ELDER,

                ELDER_DRUG_REMINDER_IS_NOT_ACKNOWLEDGED,
                ELDER_GENERAL_REMINDER_IS_NOT_ACKNOWLEDGED,
                ELDER_IS_TRACKING,
                ELDER_NO_MOVEMENT_EXCEED_TIME,
                USER_FORCE_ROBOT_UPDATE_SOFTWARE,
                USER_AI_NOSE_PREDICTION_RESULT -> true

                else -> false
            }
        }

    }
}
