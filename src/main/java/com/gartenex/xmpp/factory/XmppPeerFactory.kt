/*
 * Turns a peer XML extension from an incoming XMPP stream into call-signalling payloads, which it
 * hands to notify, inherited from XmppFactory along with the observer passed to the constructor.
 * parse builds a DOM subtree from the pull parser and checks the root name, the root namespace and
 * the absence of any delay element. It then tries one private handler per message kind in a fixed
 * order, and the first handler that returns true ends the search. Each handler reads the first
 * matching element's caller and callee attributes and its callid, info and, where used, sdp or
 * candidate children into the shared fields, then emits an XmppPeerPayload. parse returns null on
 * every path, so results travel only through notify.
 */
package com.gartenex.xmpp.factory

import com.gartenex.xmpp.payload.XmppPeerPayload
import com.gartenex.xmpp.xml.XmlPullBuilder
import org.jivesoftware.smack.packet.ExtensionElement
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xmlpull.v1.XmlPullParser

class XmppPeerFactory(
    observer: XmppFactory.XmppFactoryPayload,
) :
    XmppFactory(observer) {
    /**
     * These private fields are scratch space that each handler overwrites before reading. A
     * handler that rejects its message still leaves its partly read values here until the next
     * handler writes over them.
     */
    private var callId = ""
    private var caller = ""
    private var callee = ""
    private var info = ""
    private var sdp = ""
    private var candidate = ""
    private var mode = 0


    init {
        callId = ""
        caller = ""
        callee = ""
        info = ""
        sdp = ""
        mode = 0
        candidate = ""
    }

    override fun getElementName(): String {
        return "urn:xmpp:peer:0"
    }

    override fun getNamespace(): String {
        return "peer"
    }

    /**
     * Handles an invite. It emits a payload through setInvite with caller, callee, sdp, info and
     * mode, and returns true only when callid, callee and caller are non-blank after trimming and
     * the payload reports isOk. For example, caller=' a ' with callee 'b' and callid 'x' yields
     * caller 'a'. Any other outcome returns false, so parse moves on to ack.
     */
    private fun parseXmlInviteType(root: Element): Boolean {
        // getElementsByTagName searches all descendants of root, so an invite nested at any depth
        // counts, and only the first one in document order is used.
        val nodes = root.getElementsByTagName("invite")
        if (nodes.length > 0) {
            val domNode: Node = nodes.item(0)
            val node: Element? = domNode as Element
            if (node != null) {
                caller = node.getAttribute("caller")
                caller = caller.trim()
                callee = node.getAttribute("callee")
                callee = callee.trim()
                // mode is reset at the start of each invite, so an invite without a mode attribute
                // never carries over the value from an earlier one.
                mode = 0
                if (node.hasAttribute("mode")) {
                    val temp: String = node.getAttribute("mode")
                    // Unlike the other values, mode is not trimmed. "2" gives 2, while " 2" or
                    // "two" makes the invite be ignored. Without the attribute, mode stays 0.
                    mode = temp.toIntOrNull() ?: return false
                }
                // These lookups expect callid, info and sdp children under the invite element.
                // Their texts are trimmed like the attributes, and info and sdp may end up blank
                // without the message being rejected.
                callId = node.getElementsByTagName("callid")
                    .item(0)
                    .textContent
                callId = callId.trim()
                info = node.getElementsByTagName("info")
                    .item(0)
                    .textContent
                info = info.trim()
                sdp = node.getElementsByTagName("sdp")
                    .item(0)
                    .textContent
                sdp = sdp.trim()
                if (!callId.isBlank() && !callee.isBlank() && !caller.isBlank()) {
                    // The payload is built from an empty string and the call id. A payload that is
                    // not isOk is dropped and the method returns false, which lets later handlers
                    // try the same root.
                    val payLoad = XmppPeerPayload("", callId)
                    if (payLoad.isOk) {
                        payLoad.setInvite(caller, callee, sdp, info, mode)
                        notify(payLoad)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Follows the same steps as the invite handler for an ack element, but without sdp or mode,
     * and passes caller, callee and info to setAck.
     */
    private fun parseXmlAckType(root: Element): Boolean {
        val nodes = root.getElementsByTagName("ack")
        if (nodes.length > 0) {
            val domNode: Node = nodes.item(0)
            val node: Element? = domNode as Element
            if (node != null) {
                caller = node.getAttribute("caller")
                caller = caller.trim()
                callee = node.getAttribute("callee")
                callee = callee.trim()
                callId = node.getElementsByTagName("callid")
                    .item(0)
                    .textContent
                callId = callId.trim()
                info = node.getElementsByTagName("info")
                    .item(0)
                    .textContent
                info = info.trim()
                if (!callId.isBlank() && !callee.isBlank() && !caller.isBlank()) {
                    val payLoad = XmppPeerPayload("", callId)
                    if (payLoad.isOk) {
                        payLoad.setAck(caller, callee, info)
                        notify(payLoad)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Follows the same steps for a bye element and passes caller, callee and info to setBye; a
     * blank callid, caller or callee makes parse go on to cancel.
     */
    private fun parseXmlByeType(root: Element): Boolean {
        val nodes = root.getElementsByTagName("bye")
        if (nodes.length > 0) {
            val domNode: Node = nodes.item(0)
            val node: Element? = domNode as Element
            if (node != null) {
                caller = node.getAttribute("caller")
                caller = caller.trim()
                callee = node.getAttribute("callee")
                callee = callee.trim()
                callId = node.getElementsByTagName("callid")
                    .item(0)
                    .textContent
                callId = callId.trim()
                info = node.getElementsByTagName("info")
                    .item(0)
                    .textContent
                info = info.trim()
                if (!callId.isBlank() && !callee.isBlank() && !caller.isBlank()) {
                    val payLoad = XmppPeerPayload("", callId)
                    if (payLoad.isOk) {
                        payLoad.setBye(caller, callee, info)
                        notify(payLoad)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Follows the same steps for a cancel element and passes caller, callee and info to setCancel.
     */
    private fun parseXmlCancelType(root: Element): Boolean {
        val nodes = root.getElementsByTagName("cancel")
        if (nodes.length > 0) {
            val domNode: Node = nodes.item(0)
            val node: Element? = domNode as Element
            if (node != null) {
                caller = node.getAttribute("caller")
                caller = caller.trim()
                callee = node.getAttribute("callee")
                callee = callee.trim()
                callId = node.getElementsByTagName("callid")
                    .item(0)
                    .textContent
                callId = callId.trim()
                info = node.getElementsByTagName("info")
                    .item(0)
                    .textContent
                info = info.trim()
                if (!callId.isBlank() && !callee.isBlank() && !caller.isBlank()) {
                    val payLoad = XmppPeerPayload("", callId)
                    if (payLoad.isOk) {
                        payLoad.setCancel(caller, callee, info)
                        notify(payLoad)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Handles a candidate negotiation message. Besides callid and info, it reads a candidate
     * child, which may be blank.
     */
    private fun parseXmlOptionsType(root: Element): Boolean {
        val nodes = root.getElementsByTagName("options")
        if (nodes.length > 0) {
            val domNode: Node = nodes.item(0)
            val node: Element? = domNode as Element
            if (node != null) {
                caller = node.getAttribute("caller")
                caller = caller.trim()
                callee = node.getAttribute("callee")
                callee = callee.trim()
                callId = node.getElementsByTagName("callid")
                    .item(0)
                    .textContent
                callId = callId.trim()
                // The candidate text is trimmed and stored in the shared field, but only a
                // successful call hands it on through setOptions.
                candidate = node.getElementsByTagName("candidate")
                    .item(0)
                    .textContent
                candidate = candidate.trim()
                info = node.getElementsByTagName("info")
                    .item(0)
                    .textContent
                info = info.trim()
                // remove='1' marks removed candidates, which parseXmlOptionsRemovedType takes.
                if (node.getAttribute("remove") != "1" && !callId.isBlank() && !callee.isBlank() && !caller.isBlank()) {
                    val payLoad = XmppPeerPayload("", callId)
                    if (payLoad.isOk) {
                        payLoad.setOptions(caller, callee, candidate, info)
                        notify(payLoad)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Follows the same steps for a trying element and passes caller, callee and info to setTrying.
     */
    private fun parseXmlTryingType(root: Element): Boolean {
        val nodes = root.getElementsByTagName("trying")
        if (nodes.length > 0) {
            val domNode: Node = nodes.item(0)
            val node: Element? = domNode as Element
            if (node != null) {
                caller = node.getAttribute("caller")
                caller = caller.trim()
                callee = node.getAttribute("callee")
                callee = callee.trim()
                callId = node.getElementsByTagName("callid")
                    .item(0)
                    .textContent
                callId = callId.trim()
                info = node.getElementsByTagName("info")
                    .item(0)
                    .textContent
                info = info.trim()
                if (!callId.isBlank() && !callee.isBlank() && !caller.isBlank()) {
                    val payLoad = XmppPeerPayload("", callId)
                    if (payLoad.isOk) {
                        payLoad.setTrying(caller, callee, info)
                        notify(payLoad)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Follows the same steps for a ringing element and passes caller, callee and info to
     * setRinging.
     */
    private fun parseXmlRingingType(root: Element): Boolean {
        val nodes = root.getElementsByTagName("ringing")
        if (nodes.length > 0) {
            val domNode: Node = nodes.item(0)
            val node: Element? = domNode as Element
            if (node != null) {
                caller = node.getAttribute("caller")
                caller = caller.trim()
                callee = node.getAttribute("callee")
                callee = callee.trim()
                callId = node.getElementsByTagName("callid")
                    .item(0)
                    .textContent
                callId = callId.trim()
                info = node.getElementsByTagName("info")
                    .item(0)
                    .textContent
                info = info.trim()
                if (!callId.isBlank() && !callee.isBlank() && !caller.isBlank()) {
                    val payLoad = XmppPeerPayload("", callId)
                    if (payLoad.isOk) {
                        payLoad.setRinging(caller, callee, info)
                        notify(payLoad)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Handles ok. Like invite, it reads an sdp child, but it has no mode attribute and calls setOk
     * with caller, callee, sdp and info.
     */
    private fun parseXmlOkType(root: Element): Boolean {
        val nodes = root.getElementsByTagName("ok")
        if (nodes.length > 0) {
            val domNode: Node = nodes.item(0)
            val node: Element? = domNode as Element
            if (node != null) {
                caller = node.getAttribute("caller")
                caller = caller.trim()
                callee = node.getAttribute("callee")
                callee = callee.trim()
                callId = node.getElementsByTagName("callid")
                    .item(0)
                    .textContent
                callId = callId.trim()
                info = node.getElementsByTagName("info")
                    .item(0)
                    .textContent
                info = info.trim()
                sdp = node.getElementsByTagName("sdp")
                    .item(0)
                    .textContent
                sdp = sdp.trim()
                if (!callId.isBlank() && !callee.isBlank() && !caller.isBlank()) {
                    val payLoad = XmppPeerPayload("", callId)
                    if (payLoad.isOk) {
                        payLoad.setOk(caller, callee, sdp, info)
                        notify(payLoad)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * This reads the same options element as parseXmlOptionsType and differs only in calling
     * setOptionsRemoved. parse reaches it only after every earlier type has returned false, which
     * the options type does for an element marked remove='1'.
     */
    private fun parseXmlOptionsRemovedType(root: Element): Boolean {
        val nodes = root.getElementsByTagName("options")
        if (nodes.length > 0) {
            val domNode: Node = nodes.item(0)
            val node: Element? = domNode as Element
            if (node != null) {
                caller = node.getAttribute("caller")
                caller = caller.trim()
                callee = node.getAttribute("callee")
                callee = callee.trim()
                callId = node.getElementsByTagName("callid")
                    .item(0)
                    .textContent
                callId = callId.trim()
                candidate = node.getElementsByTagName("candidate")
                    .item(0)
                    .textContent
                candidate = candidate.trim()
                info = node.getElementsByTagName("info")
                    .item(0)
                    .textContent
                info = info.trim()
                // The blank checks match those in parseXmlOptionsType, so an element that failed
                // there because of a blank callid, caller or callee fails here too. An absent
                // remove attribute reads as an empty string, which already passed the earlier
                // check.
                if (!callId.isBlank() && !callee.isBlank() && !caller.isBlank()) {
                    val payLoad = XmppPeerPayload("", callId)
                    if (payLoad.isOk) {
                        payLoad.setOptionsRemoved(caller, callee, candidate, info)
                        notify(payLoad)
                        return true
                    }
                }
            }
        }
        return false
    }


    /**
     * Always returns null. A recognised message reaches the observer only through the notify call
     * inside the handler that accepted it.
     */
    override fun parse(parser: XmlPullParser, initialDepth: Int): ExtensionElement? {
        val builder = XmlPullBuilder()
        // If the builder yields no element, nothing is emitted.
        val root: Element? = builder.parseSubTree(parser)
        if (root != null) {
            // The root must be named peer, compared without regard to case, and carry the
            // namespace urn:xmpp:peer:0. A root with no namespace fails, because Kotlin's equals
            // on a null receiver is false against a non-null string.
            if ((root.tagName.equals("peer", ignoreCase = true)) &&
                (root.namespaceURI.equals("urn:xmpp:peer:0", ignoreCase = true))
            ) {
                // Any delay element anywhere under root suppresses the whole message, since the
                // search covers all descendants rather than direct children only.
                val delayed = root.getElementsByTagName("delay")
                // The order of the checks decides which kind wins. A root holding both a bye and a
                // ringing element emits only the bye when the bye is valid, and falls through to
                // ringing when it is not.
                if (delayed.length == 0) {
                    //Invite: 发起呼叫
                    if (parseXmlInviteType(root)) {
                        // Returning right after the first handler that succeeds keeps each root to
                        // at most one notify call.
                        return null
                    }
                    //Ack: 呼叫应答
                    if (parseXmlAckType(root)) {
                        return null
                    }
                    //Bye: 结束通话
                    if (parseXmlByeType(root)) {
                        return null
                    }
                    //Cancel: 取消呼叫
                    if (parseXmlCancelType(root)) {
                        return null
                    }
                    //Options: 协商消息
                    if (parseXmlOptionsType(root)) {
                        return null
                    }
                    //Trying: 正在尝试呼叫
                    if (parseXmlTryingType(root)) {
                        return null
                    }
                    //Ringing: 对方响铃
                    if (parseXmlRingingType(root)) {
                        return null
                    }
                    //Ok: 呼叫应答, 带 SDP 消息
                    if (parseXmlOkType(root)) {
                        return null
                    }
                    //OptionsRemoved: 协商消息
                    parseXmlOptionsRemovedType(root)
                }
            }
        }
        // Reached alike for rejected roots, delayed messages and messages no handler accepted. The
        // return value is the same as for a handled message, so only the notify side effect tells
        // them apart.
        return null
    }

}
