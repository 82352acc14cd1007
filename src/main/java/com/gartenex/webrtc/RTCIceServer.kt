/*
 * Holds one ICE server's URI with its user name and secret.
 */
package com.gartenex.webrtc

class RTCIceServer(val uri: String, val user: String, val secret: String) {}
