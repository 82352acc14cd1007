package com.gartenex.xmpp.factory

import com.gartenex.xmpp.payload.XmppPayload

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.provider.ExtensionElementProvider

/**
 * Base XMPP payload parser factory.
 */
abstract class XmppFactory(observer: XmppFactoryPayload) :
    ExtensionElementProvider<ExtensionElement>() {
    /**
     * Base interface for containing XMPP parsing data.
     */
    interface XmppFactoryPayload {
        /**
         * Receives each non-null payload passed to notify.
         */
        fun onXmppPayloadEvent(payload: XmppPayload)
    }

    /**
     * Have the factory notify the user observer through a callback interface.
     */
    fun notify(payload: XmppPayload?) {
        // A null payload produces no callback, and the observer is skipped while it is null.
        if (payload != null && observer != null) {
            observer!!.onXmppPayloadEvent(payload)
        }
    }

    /**
     * Handler for completed XMPP payload data.
     */
    private var observer: XmppFactoryPayload? = observer

    /**
     * Get XMPP element name. That is, for XML <loltest>xxx</loltest>, the element name is 'loltest'.
     */
    open fun getElementName(): String? = null

    /**
     * The XMPP namespace. For XML <loltest xmlns="hero.pub"></loltest>, it would be 'hero.pub'.
     */
    open fun getNamespace(): String? = null
}
