package com.gartenex.xmpp

import android.util.Log

import com.gartenex.xmpp.factory.XmppFactory
import com.gartenex.xmpp.payload.XmppPayload

import java.io.IOException
import java.util.concurrent.Executors

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

import kotlin.jvm.JvmStatic

import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.ReconnectionListener
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.debugger.SmackDebugger
import org.jivesoftware.smack.debugger.SmackDebuggerFactory
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.debugger.android.AndroidDebugger
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate

class XmppConnector private constructor() {

    companion object {

        private var instance: XmppConnector? = null

        private const val MAX_TOTAL_RECONNECTION = 2

        /**
         * Get the XmppConnector instance.
         * If no instance, will create the instance.
         */
        @JvmStatic
        fun getInstance(): XmppConnector? {
            // Lazily creates the single instance; after clearInstance the next call returns a new
            // connector.
            if (instance == null) {
                instance = XmppConnector()
            }
            return instance
        }

        /**
         * Clear the instance of XmppConnector to null.
         */
        @JvmStatic
        fun clearInstance() {
            instance = null
        }

    }

    private var transport: XMPPTCPConnection? = null
    private var configuration: XMPPTCPConnectionConfiguration? = null
    /**
     * A single thread runs connect, authenticate and close in the order they were queued, so they
     * never overlap on the transport.
     */
    private val executor = Executors.newSingleThreadExecutor() // ExecutorService
    private var connection: XmppConnection? = null

    // [XMPP Factories List]
    private val factories: MutableList<XmppFactory> = ArrayList()

    // [Events] XmppConnectionEvents
    private var events: XmppConnectionListener = XmppConnectionListener()
    private var observers: MutableList<XmppConnectionEvents> = ArrayList()

    // [Reconnection]
    private var reconnectionManager: ReconnectionManager? = null
    private var reconnectionListener: XmppReconnectListener = XmppReconnectListener()
    private var reconnecting = false

    init {
        // Set once here, so connection is never null afterwards.
        connection = XmppConnection()
    }

    /**
     * Add the xmpp extension element factory.
     *
     * @param factory   the xmpp extension element factory of the xmpp payload.
     */
    fun addFactory(factory: XmppFactory?) {
        if (factory != null) {
            val namespace = factory.getNamespace()?.trim()
            val elementName = factory.getElementName()?.trim()
            // ProviderManager is process-wide, so this registration outlives this connector and
            // clearInstance until removeFactory is called.
            ProviderManager.addExtensionProvider(namespace, elementName, factory)
            factories.add(factory)
        }
    }

    /**
     * Remove the xmpp extension element factory.
     *
     * @param factory   the xmpp extension element factory of the xmpp payload.
     */
    fun removeFactory(factory: XmppFactory?) {
        if (factory != null) {
            // The same trimming as in addFactory keeps the removal key equal to the registered
            // key.
            val namespace = factory.getNamespace()?.trim()
            val elementName = factory.getElementName()?.trim()
            ProviderManager.removeExtensionProvider(namespace, elementName)
            factories.remove(factory)
        }
    }

    /**
     * Add the XmppConnectionEvents.
     *
     * @param event to observe the XMPP connection events.
     */
    fun addEventObserver(event: XmppConnectionEvents) {
        observers.add(event)
    }

    /**
     * Remove the XmppConnectionEvents.
     *
     */
    fun removeEventObserver(event: XmppConnectionEvents) {
        observers.remove(event)
    }

    /**
     * (1). Init and setup of the XMPP connection.
     * (2). Need to trigger the methods: connect(), login(user, secret).
     *
     * @param domain    the domain name.
     * @param host      the host.
     * @param port      the port number.
     * @param resource  the resource name.
     */
    fun initSetup(domain: String?, host: String?, port: Int, resource: String?) {
        if (connection != null) {
            // Only builds the configuration; connect() must follow, and a later call replaces the
            // configuration used by the next connect.
            connection?.setting(domain?.trim(), host?.trim(), port, resource?.trim())
        }
    }

    /**
     * (1). connect to the xmpp server of the initSetup.
     * (2). Need to trigger the methods: initSetup(...), login(user, secret).
     *
     */
    fun connect() {
        // Only a missing transport starts a fresh connect; an existing transport that has dropped
        // is reported to observers as a failed reconnect and is not reopened here.
        if (transport == null || transport?.isConnected() == false) {
            if (transport == null) {
                connection?.connect()
            } else {
                Log.e("XmppConnector", "[connect] TCP/IP layer not connected.")
                // Observers are called in the order they were added, on the calling thread.
                for (events in observers) {
                    events.onXmppConnectionReconnectFailed(Exception("TCP/IP layer is not connected."))
                }
            }
        } else {
            // An already connected transport is reconnected: the queued task disconnects it and
            // builds a new XMPPTCPConnection from the current configuration.
            connection?.connect()
        }
    }

    /**
     * (1). login to authenticate by sending the user/secret info to the xmpp server of the initSetup.
     * (2). Need to trigger the methods: initSetup(...), connect().
     * @param user    the username of login.
     * @param secret  the password of login.
     */
    fun login(user: String?, secret: String?) {
        // If the transport is not yet connected or is already authenticated, the call does
        // nothing; it does not wait for a pending connect.
        if (transport != null && transport!!.isConnected()) {
            if (transport!!.isAuthenticated() == false) {
                connection?.authenticate(user?.trim(), secret?.trim())
            }
        }
    }

    /**
     * (1). close the xmpp connection and SSL/TLS of the transport layer.
     */
    fun close() {
        if (transport != null || connection != null) {
            if (connection != null) {
                connection?.close()
            } else {
                transport = null
            }
        }
        // The instance is cleared at once, while the queued close still runs on this object's
        // executor; the next getInstance builds a new connector.
        executor.shutdown()
        clearInstance()
    }

    /**
     * Check the XMPP connection is connected.
     */
    fun isConnected(): Boolean? {
        // Returns null when no transport exists, such as before the first connect or after close
        // or a failed connect.
        return transport?.isConnected()
    }

    /**
     * Check the XMPP connection is authenticated.
     */
    fun isAuthenticated(): Boolean? {
        return transport?.isAuthenticated()
    }

    /**
     * Send a xmpp payload.
     *
     * @param payload   the XmppPayload object.
     */
    fun send(payload: XmppPayload?) {
        if (transport != null && transport!!.isConnected()) {
            if (transport != null && transport!!.isAuthenticated()) {
                try {
                    var jid: Jid = JidCreate.from(payload?.jid?.trim())
                    // The payload goes out as an extension of a headline message addressed to its
                    // trimmed jid.
                    var message: Message = Message(jid, Message.Type.headline)
                    message.addExtension(payload)
                    transport?.sendStanza(message)
                } catch (e: Exception) {
                    // Exceptions of other types are caught here too and dropped without output.
                    if (e is SmackException || e is IOException || e is XMPPException || e is InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun stopReconnect() {
        if (reconnectionManager != null) {
            if (reconnectionManager != null) {
                reconnectionManager?.disableAutomaticReconnection()
            }
        }
    }

    inner class XmppConnection {

        /**
         * Setup of the XMPPTCPConnectionConfiguration object.
         *
         * @param domain   the domain setting in the XmppConnector.
         * @param host     the host setting in the XmppConnector.
         * @param port     the port setting in the XmppConnector.
         * @param resource the resource setting in the XmppConnector.
         */
        fun setting(domain: String?, host: String?, port: Int, resource: String?) {
            configuration = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(JidCreate.domainBareFrom(domain?.trim()))
                    .setPort(port)
                    .setCompressionEnabled(true)
                    .setResource(resource?.trim())
                    .setSendPresence(true)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setHostnameVerifier(XmppHostnameVerifier())
                    .setHost(host?.trim())
                    .setConnectTimeout(30 *  1000)    // set the connection timeout (30 seconds)
                    .setDebuggerFactory(object: SmackDebuggerFactory {

                        override fun create(connection: XMPPConnection?): SmackDebugger {
                            return AndroidDebugger(connection!!)  // create the Android Debugger
                        }

                    })
                    .build()

            if (configuration != null) {
                Log.d("XmppConnector", "[XmppConnection::setting] XMPPTCPConnectionConfiguration object != null.")
            } else {
                Log.e("XmppConnector", "[XmppConnection::setting] XMPPTCPConnectionConfiguration object = null.")
            }
        }

        /**
         * To connect.
         */
        fun connect() {
            executor?.execute(object : Runnable{
                override fun run() {
                    if (configuration != null) {
                        Log.d("XmppConnector", "[XmppConnection::connect] XMPPTCPConnectionConfiguration object != null.")
                    } else {
                        Log.e("XmppConnector", "[XmppConnection::connect] XMPPTCPConnectionConfiguration object = null.")
                    }
                    // A connected old transport is disconnected before being replaced, so only one
                    // socket stays open per connector.
                    if (transport != null) {
                        if (transport?.isConnected() == true) {
                            try {
                                transport?.disconnect()
                            } catch (e: Exception) {
                            }
                        } else {
                            transport = null
                        }
                    }
                    // A new transport is built on every connect, so the listener and reply timeout
                    // below are set again each time.
                    transport = XMPPTCPConnection(configuration)      // XMPP connection
                    if (transport != null) {
                        Log.d("XmppConnector", "[XmppConnection::connect] XMPPTCPConnection created.")
                        transport?.setReplyTimeout(10 * 1000)
                        transport?.addConnectionListener(events)
                        try {
                            transport?.connect()
                        } catch (e: Exception) {
                            Log.e("XmppConnector", "[XmppConnection::connect] XMPPTCPConnection connect() fail. error: ${e.message ?: ""}")
                            // After a failed connect the transport is shut down and cleared, so
                            // isConnected and isAuthenticated return null rather than false.
                            transport?.instantShutdown()
                            transport = null
                        }
                    } else {
                        Log.e("XmppConnector", "[XmppConnection::connect] create XMPPTCPConnection object fail.")
                    }
                }
            })
        }

        /**
         * To authenticate.
         *
         * @param user    the username of login.
         * @param secret  the password of login.
         */
        fun authenticate(user: String?, secret: String?) {
            executor?.execute(object : Runnable{
                override fun run() {
                    if (transport != null && transport?.isConnected() == true) {
                        try {
                            transport?.login(user?.trim(), secret?.trim())
                        } catch (e: Exception) {
                            if (e is SmackException || e is IOException || e is XMPPException || e is InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            })
        }

        /**
         * To close the xmpp connection.
         */
        fun close() {
            executor?.execute(object : Runnable {
                override fun run() {
                    if (transport != null && transport?.isConnected() == true) {
                        try {
                            transport?.disconnect()
                        } catch (e: Exception) {
                            if (e is SmackException || e is IOException || e is XMPPException || e is InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                        // The transport is cleared whether or not disconnect threw.
                        transport = null
                    } else {
                        transport = null
                    }
                }
            })
        }

    }

    /**
     *  Inner Class for :
     *  (1) set the HostnameVerifier of the android App.
     *
     *  The verify() function hands over to the platform's default HostnameVerifier.
     */
    inner class XmppHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    inner class XmppConnectionListener : ConnectionListener {

        override fun connected(connection: XMPPConnection?) {
            Log.d("XmppConnector", "[XmppConnectionListener::connected] xmpp connection connected.")
            for (events in observers) {
                // Observers get true only when a reconnect countdown reached zero before this
                // connection came up; the flag is cleared right after.
                events.onXmppConnectionConnected(reconnecting)
            }
            reconnecting = false
            // The previous manager is disabled and its listener removed before fetching one for
            // this connection, so the same listener is never registered twice when connected fires
            // again.
            if (reconnectionManager != null) {
                if (reconnectionManager != null) {
                    reconnectionManager?.disableAutomaticReconnection()
                }
                if (reconnectionManager != null) {
                    reconnectionManager?.removeReconnectionListener(reconnectionListener)
                }
                reconnectionManager = null
            }
            reconnectionManager = ReconnectionManager.getInstanceFor((connection as AbstractXMPPConnection?)!!)
            if (reconnectionManager != null) {
                reconnectionManager?.enableAutomaticReconnection()
            }
            if (reconnectionManager != null) {
                reconnectionManager?.addReconnectionListener(reconnectionListener)
            }
        }

        override fun connectionClosed() {
            Log.e("XmppConnector", "[XmppConnectionListener::connectionClosed] xmpp connection closed.")
            for (events in observers) {
                events.onXmppConnectionClosed()
            }
            // An orderly close turns automatic reconnection off; an error close below leaves it on
            // so the reconnection manager can retry.
            if (reconnectionManager != null) {
                if (reconnectionManager != null) {
                    reconnectionManager?.disableAutomaticReconnection()
                }
            }
        }

        override fun connectionClosedOnError(e: Exception?) {
            Log.e("XmppConnector", "[XmppConnectionListener::connectionClosedOnError] exception: ${e?.message}")
            for (events in observers) {
                events.onXmppConnectionClosed()
            }
        }

        override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
            Log.d("XmppConnector", "[XmppConnectionListener::authenticated] xmpp connection authenticated.")
            for (events in observers) {
                events.onXmppConnectionAuthenticated()
            }
        }

    }

    inner class XmppReconnectListener : ReconnectionListener {

        /**
         * Called when the reconnection attempt fails.
         */
        override fun reconnectionFailed(e: Exception?) {
            Log.e("XmppConnector", "[XmppReconnectListener::reconnectionFailed] reconnection fail: ${e?.message ?: "Reconnect xmpp connection fail."}")
        }

        /**
         * Called when the reconnection manager has started a reconnection process and
         * is now waiting to make an attempt.
         */
        override fun reconnectingIn(seconds: Int) {
            Log.d("XmppConnector", "[XmppReconnectListener::reconnectingIn] reconnection in ${seconds} seconds.")
            // Zero seconds means the waiting period is over and an attempt is about to run, which
            // marks the next connected callback as a reconnect.
            if (seconds == 0) {
                reconnecting = true
            }
        }

    }

    /**
     * XMPP Connection Events.
     */
    interface XmppConnectionEvents {

        fun onXmppConnectionConnected(reconnected: Boolean)

        fun onXmppConnectionAuthenticated()

        fun onXmppConnectionReconnectFailed(e: Exception?)

        fun onXmppConnectionClosed()

    }

}
