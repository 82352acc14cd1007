package com.gartenex.xmpp.payload

/**
 * XMPP payload class.
 *
 * This class represents the XMPP XML within <command>. It is used for sending the user perceived line
 * start point coordinates and end coordinates, relative to the receiver's screen width.
 */
class XmppLinePayload(remoteJid: String,
                      private val scWidth: Int,
                      private val scHeight: Int,
                      private val pWidth: Int,
                      private val pHeight: Int,
                      private val pTop: Int,
                      private val xl: Int,
                      private val yl: Int,
                      private val xr: Int,
                      private val yr: Int) : XmppPayload(remoteJid) {

    /**
     * Generate and write to the socket stream for the <command>.
     */
    override fun toXML(enclosingNamespace: String): CharSequence {
        // scWidth goes out as both sw and width, scHeight as both sh and height, and pTop as tm.
        val head: StringBuilder = StringBuilder("<line sw='$scWidth' sh='$scHeight' pw='$pWidth' ph='$pHeight' xl='$xl' yl='$yl' ")
        head.append("xr='$xr' yr='$yr' tm='$pTop' width='$scWidth' height='$scHeight'>")

        // Prepending after the attributes are written yields <command
        // xmlns='urn:xmpp:command:0'><line ...></line></command>.
        head.insert(0, "<command xmlns='urn:xmpp:command:0'>")
        head.append("</line></command>")

        return head.toString()
    }

    override fun getElementName(): String = "command"
    override fun getNamespace(): String = "urn:xmpp:command:0"
}
