/*
 * Base extension element that holds a JID, trimmed once in init and again on every read. Its
 * element name, namespace and XML are all null, so subclasses must supply them.
 */
package com.gartenex.xmpp.payload

import org.jivesoftware.smack.packet.ExtensionElement

/**
 * Base XMPP payload class.
 */
open class XmppPayload(jidString: String) : ExtensionElement {

    private var jidValue: String = ""

    /**
     * Return the JID for the payload.
     */
    val jid: String
        get() = jidValue.trim()

    override fun getElementName(): String? = null

    override fun getNamespace(): String? = null

    override fun toXML(enclosingNamespace: String): CharSequence? {
        return null
    }

    init {
        jidValue = jidString.trim()
    }
}
