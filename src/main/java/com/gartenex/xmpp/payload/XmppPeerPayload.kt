/*
 * Holds the fields of one peer message and renders them as XML under the urn:xmpp:peer:0
 * namespace. The call id is fixed when the object is built. One of the set methods then picks the
 * message kind and stores trimmed caller, callee and kind-specific values, overwriting most of
 * what an earlier set call left. toXML later reads that state, escapes it, and wraps one child
 * element for the chosen kind inside a peer element. If no setter has been called, toXML emits an
 * empty peer element.
 */
package com.gartenex.xmpp.payload

/**
 * Only callId is fixed; every setter reassigns the message kind, so the last setter called decides
 * what toXML emits.
 */
class XmppPeerPayload(jid: String, callId: String) : XmppPayload(jid) {
    private var caller = ""
    private var callee = ""
    private var callId = ""
    var sdp = ""
        private set
    var info = ""
        private set
    var candidate = ""
        private set
    /**
     * Starts at 0, the value of kXmppPeerInit. No branch in toXML matches 0, so a payload with no
     * setter call serializes as just the opening and closing peer tags.
     */
    var peerType = 0
        private set
    /**
     * Only setInvite writes this, and only the invite element outputs it. The other setters keep
     * whatever value was there before.
     */
    var mode = 0
        private set

    companion object {

        // Payload Type
        const val kXmppPeerInit = 0
        /**
         * toXML compares peerType for equality, one branch per constant. kXmppPeerOptionsRemoved
         * (129) is its own kind: it shares the options element with kXmppPeerOptions (16) but
         * renders remove='1' instead of remove='0'.
         */
        const val kXmppPeerInvite = 1
        const val kXmppPeerAck = 2
        const val kXmppPeerBye = 4
        const val kXmppPeerCancel = 8
        const val kXmppPeerOptions = 16
        const val kXmppPeerTrying = 32
        const val kXmppPeerRinging = 64
        const val kXmppPeerOk = 128

        const val kXmppPeerOptionsRemoved = 129

    }

    init {
        // Trimmed once here, so "  abc " is stored as "abc". No setter changes it afterwards.
        this.callId = callId.trim()
    }

    /**
     * This and setOk are the only setters that store an sdp. This one alone also stores mode, and
     * it clears any candidate left by an earlier setOptions.
     */
    fun setInvite(caller: String, callee: String, sdp: String, info: String, mode: Int) {
        this.caller = caller.trim()
        this.callee = callee.trim()
        this.sdp = sdp.trim()
        this.candidate = ""
        this.info = info.trim()
        this.mode = mode
        peerType = kXmppPeerInvite
    }

    fun setAck(caller: String, callee: String, info: String) {
        this.caller = caller.trim()
        this.callee = callee.trim()
        this.sdp = ""
        // There is no candidate parameter, so this re-trims whatever an earlier setOptions or
        // setOptionsRemoved stored. setBye and setCancel do the same, and none of these three
        // kinds outputs a candidate.
        this.candidate = candidate.trim()
        this.info = info.trim()
        peerType = kXmppPeerAck
    }

    fun setBye(caller: String, callee: String, info: String) {
        this.caller = caller.trim()
        this.callee = callee.trim()
        this.sdp = ""
        this.candidate = candidate.trim()
        this.info = info.trim()
        peerType = kXmppPeerBye
    }

    fun setCancel(caller: String, callee: String, info: String) {
        this.caller = caller.trim()
        this.callee = callee.trim()
        this.sdp = ""
        this.candidate = candidate.trim()
        this.info = info.trim()
        peerType = kXmppPeerCancel
    }

    /**
     * Takes the same arguments as setOptionsRemoved. The two differ only in the kind they set,
     * which toXML turns into the remove attribute.
     */
    fun setOptions(caller: String, callee: String, candidate: String, info: String) {
        this.caller = caller.trim()
        this.callee = callee.trim()
        this.sdp = ""
        this.candidate = candidate.trim()
        this.info = info.trim()
        peerType = kXmppPeerOptions
    }

    fun setTrying(caller: String, callee: String, info: String) {
        this.caller = caller.trim()
        this.callee = callee.trim()
        this.sdp = ""
        this.candidate = ""
        this.info = info.trim()
        peerType = kXmppPeerTrying
    }

    fun setRinging(caller: String, callee: String, info: String) {
        this.caller = caller.trim()
        this.callee = callee.trim()
        this.sdp = ""
        this.candidate = ""
        this.info = info.trim()
        peerType = kXmppPeerRinging
    }

    fun setOk(caller: String, callee: String, sdp: String, info: String) {
        this.caller = caller.trim()
        this.callee = callee.trim()
        this.sdp = sdp.trim()
        this.candidate = ""
        this.info = info.trim()
        peerType = kXmppPeerOk
    }

    fun setOptionsRemoved(caller: String, callee: String, candidate: String, info: String) {
        this.caller = caller.trim()
        this.callee = callee.trim()
        this.sdp = ""
        this.candidate = candidate.trim()
        this.info = info.trim()
        peerType = kXmppPeerOptionsRemoved
    }

    /**
     * Depends only on the constructor argument: a callId of "" or "   " is empty after the trim in
     * init, so this is false whatever setter was used.
     */
    val isOk: Boolean
        get() = callId.isNotEmpty()

    fun getCaller(): String {
        return caller
    }

    fun getCallee(): String {
        return callee
    }

    fun getCallId(): String {
        return callId
    }

    /**
     * Replaces all five predefined XML entities. The apostrophe case matters because toXML quotes
     * attribute values with single quotes: "it's" becomes "it&apos;s" and cannot end the caller or
     * callee attribute early. "a<b" becomes "a&lt;b".
     */
    private fun escapeXml(value: String): String {
        val out = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '&' -> out.append("&amp;")
                '<' -> out.append("&lt;")
                '>' -> out.append("&gt;")
                '"' -> out.append("&quot;")
                '\'' -> out.append("&apos;")
                else -> out.append(c)
            }
        }
        return out.toString()
    }

    override fun toXML(enclosingNamespace: String): CharSequence {
        // Each value is trimmed before it is escaped. Escaping adds no leading or trailing
        // whitespace, so the later trim calls in the appends leave these strings unchanged.
        val caller = escapeXml(this.caller.trim())
        val callee = escapeXml(this.callee.trim())
        val callId = escapeXml(this.callId.trim())
        val sdp = escapeXml(this.sdp.trim())
        val candidate = escapeXml(this.candidate.trim())
        val info = escapeXml(this.info.trim())
        val text = StringBuilder()
        text.append("<peer xmlns='urn:xmpp:peer:0'>")
        // Each branch writes caller and callee as single-quoted attributes, plus callid and info
        // child elements. Only invite and ok add an sdp element, and only the two options kinds
        // add a candidate element. For example, setOk("a", "b", "v=0", "x") with call id "c1"
        // yields <ok caller='a' callee='b'><callid>c1</callid><sdp>v=0</sdp><info>x</info></ok>
        // inside the peer element.
        if (peerType == kXmppPeerInvite) {
            // mode is rendered as a plain decimal Int, so mode 3 becomes mode='3'. It is not
            // escaped because it is not text from a caller.
            text.append("<invite caller='" + caller.trim() + "' callee='" + callee.trim() + "' mode='" + mode.toString() + "'>")
            text.append("<callid>" + callId.trim() + "</callid>")
            text.append("<sdp>" + sdp.trim() + "</sdp>")
            text.append("<info>" + info.trim() + "</info>")
            text.append("</invite>")
        } else if (peerType == kXmppPeerAck) {
            text.append("<ack caller='" + caller.trim() + "' callee='" + callee.trim() + "'>")
            text.append("<callid>" + callId.trim() + "</callid>")
            text.append("<info>" + info.trim() + "</info>")
            text.append("</ack>")
        } else if (peerType == kXmppPeerBye) {
            text.append("<bye caller='" + caller.trim() + "' callee='" + callee.trim() + "'>")
            text.append("<callid>" + callId.trim() + "</callid>")
            text.append("<info>" + info.trim() + "</info>")
            text.append("</bye>")
        } else if (peerType == kXmppPeerCancel) {
            text.append("<cancel caller='" + caller.trim() + "' callee='" + callee.trim() + "'>")
            text.append("<callid>" + callId.trim() + "</callid>")
            text.append("<info>" + info.trim() + "</info>")
            text.append("</cancel>")
        } else if (peerType == kXmppPeerOptions) {
            text.append("<options caller='" + caller.trim() + "' callee='" + callee.trim() + "' remove='0'>")
            text.append("<callid>" + callId.trim() + "</callid>")
            text.append("<candidate>" + candidate.trim() + "</candidate>")
            text.append("<info>" + info.trim() + "</info>")
            text.append("</options>")
        } else if (peerType == kXmppPeerOptionsRemoved) {
            text.append("<options caller='" + caller.trim() + "' callee='" + callee.trim() + "' remove='1'>")
            text.append("<callid>" + callId.trim() + "</callid>")
            text.append("<candidate>" + candidate.trim() + "</candidate>")
            text.append("<info>" + info.trim() + "</info>")
            text.append("</options>")
        } else if (peerType == kXmppPeerTrying) {
            text.append("<trying caller='" + caller.trim() + "' callee='" + callee.trim() + "'>")
            text.append("<callid>" + callId.trim() + "</callid>")
            text.append("<info>" + info.trim() + "</info>")
            text.append("</trying>")
        } else if (peerType == kXmppPeerRinging) {
            text.append("<ringing caller='" + caller.trim() + "' callee='" + callee.trim() + "'>")
            text.append("<callid>" + callId.trim() + "</callid>")
            text.append("<info>" + info.trim() + "</info>")
            text.append("</ringing>")
        } else if (peerType == kXmppPeerOk) {
            text.append("<ok caller='" + caller.trim() + "' callee='" + callee.trim() + "'>")
            text.append("<callid>" + callId.trim() + "</callid>")
            text.append("<sdp>" + sdp.trim() + "</sdp>")
            text.append("<info>" + info.trim() + "</info>")
            text.append("</ok>")
        }
        text.append("</peer>")
        return text.toString()
    }

    override fun getElementName(): String {
        return "urn:xmpp:peer:0"
    }

    override fun getNamespace(): String {
        return "peer"
    }
}
