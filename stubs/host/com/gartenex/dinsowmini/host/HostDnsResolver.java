/*
 * Stand-in for a host property: the name lookup Smack does for the XMPP host (XmppConnector's setHost). On a
 * device Smack's MiniDNS asks the network's DNS servers; the test host keeps its names (localhost) in its hosts
 * file and has no DNS to ask, so this resolver looks names up with the JVM (InetAddress: hosts file, IP
 * literals) and never asks the network. StandInRobot installs it in the Robolectric sandbox that calls it;
 * a test without a robot calls install() before the app connects.
 */
package com.gartenex.dinsowmini.host;

import org.jivesoftware.smack.ConnectionConfiguration.DnssecMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.util.DNSUtil;
import org.jivesoftware.smack.util.dns.DNSResolver;
import org.jivesoftware.smack.util.dns.HostAddress;
import org.jivesoftware.smack.util.dns.SRVRecord;
import org.minidns.dnsname.DnsName;

import java.util.Collections;
import java.util.List;

public final class HostDnsResolver extends DNSResolver {

    private HostDnsResolver() {
        super(false);
    }

    /** Makes this the resolver of the Smack that this class loader sees (after Smack's own start-up set its own). */
    public static void install() {
        SmackConfiguration.getVersion();
        DNSUtil.setDNSResolver(new HostDnsResolver());
    }

    @Override
    protected List<SRVRecord> lookupSRVRecords0(DnsName name, List<HostAddress> failedAddresses, DnssecMode dnssecMode) {
        return Collections.emptyList();
    }
}
