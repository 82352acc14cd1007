package com.gartenex.xmpp.payload

/**
 * XMPP payload class.
 *
 * This class represents the XMPP XML within <command>. It is used for transmitting
 * head movement commands.
 */
class XmppMoveHeadPayload(remoteJid: String, moveType: Int) : XmppPayload(remoteJid) {

    val type: Int = moveType

    override fun toXML(enclosingNamespace: String): CharSequence {
        // Build this: <command><move-head type='0'></move-head></command>

        val head: StringBuilder = StringBuilder("<$XML_CHILD_ELEMENT_NAME type='" + type + "'>")

        // Insert in reverse order
        head.insert(0, "<$XML_FIRST_ELEMENT_NAME xmlns='$XML_NAMESPACE'>")
        // For type 1 the result is <command xmlns='urn:xmpp:command:0'><move-head
        // type='1'></move-head></command>.
        head.append("</$XML_CHILD_ELEMENT_NAME></$XML_FIRST_ELEMENT_NAME>")

        return head.toString()
    }

    override fun getElementName(): String {
        return XML_FIRST_ELEMENT_NAME
    }

    override fun getNamespace(): String {
        return XML_NAMESPACE
    }

    companion object {
        const val XML_FIRST_ELEMENT_NAME = "command"
        const val XML_NAMESPACE = "urn:xmpp:command:0"
        const val XML_CHILD_ELEMENT_NAME = "move-head"

        // Type types of command positions
        const val TYPE_CENTER_POSITION: Int = 0
        /**
         * Sent as the move-head type attribute, which XmppCommandFactory parses back into
         * moveType.
         */
        const val TYPE_SETUP_LINE_POSITION: Int = 1
    }
}
