/*
 * Converts the element that an XmlPullParser is positioned on into a W3C DOM element by moving the
 * parser forward through start tags, text and end tags. One loop keeps a cursor node, current,
 * that moves down into each new element and back up at each end tag. root holds the first element
 * created. The depth at the start tells the loop when the element's own end tag arrives. Any
 * exception from the parser or the DOM calls is logged and gives a null result.
 */
package com.gartenex.xmpp.xml

import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.utils.LogUtils
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xmlpull.v1.XmlPullParser

/**
 * Builds a namespace-aware DOM element from the element an [XmlPullParser] stands on.
 */
class XmlPullBuilder {
    companion object {
        const val CLASSNAME = "XmlPullBuilder"
    }

    /**
     * Reads the current element and everything beneath it, leaving the parser on its end tag.
     * Returns null when the parser is not on a start tag or the XML cannot be read.
     */
    fun parseSubTree(parser: XmlPullParser): Element? {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "parseSubTree")
        try {
            // Only a start tag can open the subtree, and the depth saved below must be the
            // element's own depth.
            if (parser.eventType != XmlPullParser.START_TAG) {
                return null
            }
            val factory = DocumentBuilderFactory.newInstance()
            // Namespace awareness lets createElementNS and setAttributeNS keep the namespace URIs
            // that the parser reports.
            factory.isNamespaceAware = true
            val document = factory.newDocumentBuilder().newDocument()
            var root: Element? = null
            var current: Node = document
            // The element's own end tag reports this same depth. For example, an element at depth
            // 2 closes on an END_TAG at depth 2, while the end tags of its children report 3 or
            // more.
            val depth = parser.depth
            var event = parser.eventType
            while (true) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        val prefix = parser.prefix
                        // An empty namespace is passed as null, so the element is created with no
                        // namespace. A prefix stays in the qualified name: prefix "x" and name
                        // "item" give "x:item".
                        val element = document.createElementNS(parser.namespace?.ifEmpty { null },
                            if (prefix.isNullOrEmpty()) parser.name else "$prefix:${parser.name}")
                        for (i in 0 until parser.attributeCount) {
                            val attributeNamespace = parser.getAttributeNamespace(i)
                            // Attributes with no namespace are set by plain name. Namespaced
                            // attributes keep their prefix in the qualified name, as elements do.
                            if (attributeNamespace.isNullOrEmpty()) {
                                element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i))
                            } else {
                                val attributePrefix = parser.getAttributePrefix(i)
                                element.setAttributeNS(attributeNamespace,
                                    if (attributePrefix.isNullOrEmpty()) parser.getAttributeName(i)
                                    else "$attributePrefix:${parser.getAttributeName(i)}",
                                    parser.getAttributeValue(i))
                            }
                        }
                        // Each element is added under the node still open before the cursor moves
                        // into it. The first element goes directly under the document.
                        current.appendChild(element)
                        current = element
                        if (root == null) {
                            root = element
                        }
                    }
                    XmlPullParser.TEXT ->
                        current.appendChild(document.createTextNode(parser.text))
                    XmlPullParser.END_TAG -> {
                        // Only the starting element's end tag ends the read, and the parser is
                        // left on it. Inner end tags move current back up to the parent.
                        if (parser.depth == depth) {
                            return root
                        }
                        current = current.parentNode
                    }
                    // If the document ends before the element closes, the read stops and returns
                    // whatever was built.
                    XmlPullParser.END_DOCUMENT -> return root
                }
                // Event types other than the four handled above change nothing and move straight
                // on to the next event.
                event = parser.next()
            }
        } catch (e: Exception) {
            // Any failure, whether in next() or in a DOM call such as an invalid name, is logged
            // with the log key and returns null.
            Logger.e("$logKey cannot read the element.", e)
            return null
        }
    }
}
