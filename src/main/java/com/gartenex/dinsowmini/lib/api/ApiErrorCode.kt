/*
 * Maps server return codes to named constants. Each companion predicate checks one code string for
 * exact equality with a raw value, so callers can branch on specific failures.
 */
package com.gartenex.dinsowmini.lib.api

enum class ApiErrorCode(val rawValue: String) {
    NO_DATA_FOUND("DSMN1003"),
    INVALID_ACCESS_TOKEN("DSMN1007"),
    INVALID_TOKEN("DSMN9004"),
    NOT_FOUND_USER_ID("DSMN9014"),
    UPLOADED_FILE_DOWNLOAD_EXPIRED("DSMN9029"),
    NOT_FOUND_GUESS_GAME_QUESTION_ID("DSMN9035"),
    USER_STILL_OWNER_OF_THE_ELDERLY("DSMN9055"),
    SYSTEM_INTERNAL_ERROR("DSMN9999"),

    //DS4
    DS4_NO_DATA_FOUND("DS1003"),
    DS4_SYSTEM_INTERNAL_ERROR("DS9999");

    companion object {
        fun isNoDataFound(code: String): Boolean {
            return code == NO_DATA_FOUND.rawValue
        }

        fun isUploadedFileExpired(code: String): Boolean {
            return code == UPLOADED_FILE_DOWNLOAD_EXPIRED.rawValue
        }

        fun isNotFoundGuessGameQuestionId(code: String): Boolean {
            return code == NOT_FOUND_GUESS_GAME_QUESTION_ID.rawValue
        }

        fun isUserStillOwnerOfTheElderly(code: String): Boolean {
            return code == USER_STILL_OWNER_OF_THE_ELDERLY.rawValue
        }

        /**
         * Checks only the DS4 code: "DSMN1003" returns false here but true from isNoDataFound.
         */
        fun isDs4NoDataFound(code: String): Boolean {
            return code == DS4_NO_DATA_FOUND.rawValue
        }

        /**
         * Both the access-token code and the general token code count as invalid; for example,
         * "DSMN9004" returns true.
         */
        fun isInvalidAccessToken(code: String): Boolean {
            return code == ApiErrorCode.INVALID_ACCESS_TOKEN.rawValue ||
                    code == ApiErrorCode.INVALID_TOKEN.rawValue
        }

        fun isNotFoundUserId(code: String): Boolean {
            return code == ApiErrorCode.NOT_FOUND_USER_ID.rawValue
        }
    }
}
