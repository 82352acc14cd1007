/*
 * Turns an incoming <command> subtree into observer callbacks. parse builds a DOM element from the
 * pull parser and checks its tag and namespace without regard to case. It skips the command if any
 * delay element appears. Otherwise parseXmlCommandType reads the numeric type of the first pad or
 * move-head child and passes a matching payload to notify. A pad element takes precedence, because
 * move-head is only looked for when no pad exists. parse always returns null, so results reach
 * callers only through the observer.
 */
package com.gartenex.xmpp.factory

import com.gartenex.xmpp.payload.XmppCommandPayload
import com.gartenex.xmpp.payload.XmppMoveHeadPayload
import com.gartenex.xmpp.xml.XmlPullBuilder

import org.jivesoftware.smack.packet.ExtensionElement
import org.w3c.dom.Element
import org.xmlpull.v1.XmlPullParser

/**
 * Custom XMPP payload parser factory.
 */
class XmppCommandFactory(observer: XmppFactoryPayload) : XmppFactory(observer = observer) {
    /**
     * Represents a d-pad push either up/down/left/right or center.
     */
    private var type: Int = 0

    /**
     * Parse payload data inside the <command> XML element.
     */
    override fun parse(parser: XmlPullParser, initialDepth: Int): ExtensionElement? {
        val root = XmlPullBuilder().parseSubTree(parser) ?: return null

        if (root.tagName.equals("command", ignoreCase = true) &&
            (root.namespaceURI.equals("urn:xmpp:command:0", ignoreCase = true))) {
            // getElementsByTagName searches all descendants, so a delay element at any depth
            // suppresses the command.
            val hasDelay = root.getElementsByTagName("delay").length > 0

            if (!hasDelay) {
                parseXmlCommandType(root)
            }
        }

        return null
    }

    /**
     * Parse the <command> element for what 'type' it is.
     */
    private fun parseXmlCommandType(command: Element): Boolean {
        val dpadNodes = command.getElementsByTagName("pad")
        if (dpadNodes.length > 0) {
            val dpad = dpadNodes.item(0) as Element
            if (dpad != null) {
                // A missing or non-numeric type attribute makes the command be ignored.
                type = dpad.getAttribute("type").toIntOrNull() ?: return false
                // The type field also keeps the last pad value, so type='3' stores 3 and sends 3.
                notify(XmppCommandPayload(jid = "", padType = type))
                return true
            }
        } else {
            val headNodes = command.getElementsByTagName("move-head")
            if (headNodes.length > 0) {
                val head = headNodes.item(0) as Element
                if (head != null) {
                    // As with pad, a type such as 'x' makes this return false without notifying.
                    val headType = head.getAttribute("type").toIntOrNull() ?: return false
                    notify(XmppMoveHeadPayload(remoteJid = "", moveType = headType))
                    return true
                }
            }
        }

        return false
    }

    override fun getElementName(): String = "urn:xmpp:command:0"
    override fun getNamespace(): String = "command"
}
