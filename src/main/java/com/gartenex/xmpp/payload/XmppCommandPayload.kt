package com.gartenex.xmpp.payload

/**
 * XMPP payload class.
 *
 * This class represents the XMPP XML within <command>. It is used for transmitting
 * d-pad 'clicks' such as up/down/left/right/center.
 */
class XmppCommandPayload(jid: String, padType: Int) : XmppPayload(jid) {
    val type = padType

    /**
     * Generate and write to the socket stream for the <command>.
     */
    override fun toXML(enclosingNamespace: String): CharSequence {
        val xml = StringBuilder()
        // For padType 2 this writes <command xmlns='urn:xmpp:command:0'><pad
        // type='2'></pad></command>; enclosingNamespace is not used.
        xml.append("<command xmlns='urn:xmpp:command:0'>" +
                "<pad type='$type'>" +
                "</pad>" +
                "</command>")
        return xml.toString()
    }

    override fun getElementName(): String = "command"
    override fun getNamespace(): String = "urn:xmpp:command:0"

    companion object {
        /**
         * Type types of pad pushes supported.
         */
        const val kXmppPadCenter: Int = 0
        /**
         * These values travel as the pad type attribute, which XmppCommandFactory reads back with
         * toInt.
         */
        const val kXmppPadPitchUp: Int = 1
        const val kXmppPadPitchDown: Int = 2
        const val kXmppPadRollUp: Int = 3
        const val kXmppPadRollDown: Int = 4
    }
}
