/*
 * Holds video-call reason strings and readiness status integers as compile-time constants, read
 * through the class without an instance.
 */
package com.gartenex.dinsowmini.activity.videocall

/**
 * Defines call reason.
 */
class CallReason {
    companion object {
        // xmpp connection error
        const val REASON_CONNECT_XMPP_ERROR = "xmpp"
        const val REASON_USER_REJECT_A_CALL = "reject"
        /**
         * Statuses are Int values, unlike the String reasons.
         */
        const val STATUS_USER_NOT_READY_FOR_ACCEPT_A_CALL = -1
        const val STATUS_USER_READY_FOR_ACCEPT_A_CALL = 0
        const val REASON_CREATE_PEER_CONNECTION_FAIL = "peer"
    }
}
