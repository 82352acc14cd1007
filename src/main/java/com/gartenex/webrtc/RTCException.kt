/*
 * Exception carrying a string error code alongside its message.
 */
package com.gartenex.webrtc

class RTCException(val code: String, message: String) : Exception(message)
