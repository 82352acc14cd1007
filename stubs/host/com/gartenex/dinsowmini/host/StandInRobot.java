/*
 * Stand-in for the robot, a device that can't be had here: its XMPP client. It logs in to the XMPP server
 * (prosody, tools/xmpp-server.sh) as the robot and answers the app's peer protocol as com/gartenex/xmpp
 * encodes it (<peer xmlns='urn:xmpp:peer:0'> in headline messages; the first party named is the one the
 * message goes to): an invite gets an ok carrying an answer SDP, then an options with the robot's candidate
 * (SDP and candidate as JSON texts in the form of the WebRTC stand-in, stubs/lib/org/webrtc); options,
 * bye and cancel are kept; it starts a call itself with an invite once the app has told the backend it is
 * ready to answer (POST /api/v1/videocall/ready/user). It keeps the app's <command xmlns='urn:xmpp:command:0'>
 * messages (pad, move-head, line) for tests to read. Its status on the stand-in backend service
 * (robots/{sn}/status, what GET /api/v2/robots/{sn}/status/online answers) follows its login.
 * It runs in the system class loader, with a Smack of its own apart from the app's copy in a Robolectric
 * sandbox, whose copy of this class hands every call on to that one (static members, JDK types only) and
 * gives the app's Smack the host's name lookup (HostDnsResolver).
 */
package com.gartenex.dinsowmini.host;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class StandInRobot {
    private static final String PEER = "urn:xmpp:peer:0", COMMAND = "urn:xmpp:command:0";
    private static final Class<?> HOME = StandInServer.homeClass(StandInRobot.class);
    private static final Map<String, StandInRobot> ROBOTS = new HashMap<>();

    private final String serialNo, jid;
    private XMPPTCPConnection xmpp;
    private final List<String> peers = new ArrayList<>(), commands = new ArrayList<>();
    private String callId = "", user = "";

    private StandInRobot(String serialNo, String jid) {
        this.serialNo = serialNo;
        this.jid = jid;
    }

    /** Logs the robot in (its account made on first use; its ejabberd id kept on robots/{sn}) and reports it online. */
    public static synchronized void online(String serialNo) {
        if (HOME != StandInRobot.class) { HostDnsResolver.install(); remote("online", serialNo); return; }
        StandInRobot r = robot(serialNo);
        if (r.xmpp == null || !r.xmpp.isAuthenticated()) {
            String local = r.jid.substring(0, r.jid.indexOf('@'));
            try {
                r.xmpp = connect(local, register(local));
                r.xmpp.addSyncStanzaListener(r::received, StanzaTypeFilter.MESSAGE); // in the order sent
            } catch (Exception e) {
                throw new IllegalStateException("robot " + serialNo + " could not log in to the XMPP server", e);
            }
        }
        status(serialNo, 1);
    }

    /** Logs the robot out (if in) and reports it switched off. */
    public static synchronized void offline(String serialNo) {
        if (HOME != StandInRobot.class) { HostDnsResolver.install(); remote("offline", serialNo); return; }
        StandInRobot r = robot(serialNo);
        if (r.xmpp != null) r.xmpp.disconnect();
        r.xmpp = null;
        status(serialNo, 0);
    }

    /** Calls the user (invite) once the app reports it is ready for this robot's call; waits at most timeoutMs. */
    public static synchronized void callWhenReady(String serialNo, String userId, long timeoutMs) {
        if (HOME != StandInRobot.class) { remote("callWhenReady", serialNo, userId, timeoutMs); return; }
        StandInRobot r = robot(serialNo);
        String before = StandInServer.getJson("videocall/" + userId);
        Thread waiting = new Thread(() -> {
            for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; ) {
                String now = StandInServer.getJson("videocall/" + userId);
                JsonObject ready = now == null || now.equals(before) ? null : StandInServer.get("videocall/" + userId);
                if (ready != null && ready.has("robot_serial_no") && serialNo.equals(ready.get("robot_serial_no").getAsString())) {
                    r.invite(userId);
                    return;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "robot-" + serialNo);
        waiting.setDaemon(true);
        waiting.start();
    }

    /** The peer messages the robot got, in order: "invite", "ok", "options", "bye", "cancel" ... */
    public static synchronized List<String> peers(String serialNo) {
        if (HOME != StandInRobot.class) return copy(remote("peers", serialNo));
        return new ArrayList<>(robot(serialNo).peers);
    }

    /** The app's commands, in order, as the element and its attributes: "pad type=2", "move-head type=1", "line sw=… …". */
    public static synchronized List<String> commands(String serialNo) {
        if (HOME != StandInRobot.class) return copy(remote("commands", serialNo));
        return new ArrayList<>(robot(serialNo).commands);
    }

    // ---- the device ----

    private static StandInRobot robot(String serialNo) {
        StandInRobot r = ROBOTS.get(serialNo);
        if (r == null) {
            JsonObject rec = StandInServer.get("robots/" + serialNo);
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("robot_serial_no", serialNo);
            }
            JsonObject ejb = rec.has("ejabberd") ? rec.getAsJsonObject("ejabberd") : new JsonObject();
            if (!ejb.has("ejb_user_id")) ejb.addProperty("ejb_user_id", "robot-" + serialNo);
            if (!ejb.has("ejb_pubsub_node")) ejb.addProperty("ejb_pubsub_node", "node-" + serialNo);
            rec.add("ejabberd", ejb);
            StandInServer.seed("robots/" + serialNo, rec);
            r = new StandInRobot(serialNo, ejb.get("ejb_user_id").getAsString() + "@" + domain());
            ROBOTS.put(serialNo, r);
        }
        return r;
    }

    private static void status(String serialNo, int on) {
        JsonObject s = new JsonObject();
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date());
        s.addProperty("power_status", on);
        s.addProperty("power_status_dt", now);
        s.addProperty("ebj_status", on);
        s.addProperty("ejb_status_dt", now);
        StandInServer.seed("robots/" + serialNo + "/status", s);
    }

    private void received(Stanza stanza) {
        StandardExtensionElement peer = (StandardExtensionElement) stanza.getExtension("peer", PEER);
        StandardExtensionElement command = (StandardExtensionElement) stanza.getExtension("command", COMMAND);
        synchronized (StandInRobot.class) {
            if (command != null) {
                for (StandardExtensionElement e : command.getElements()) {
                    StringBuilder text = new StringBuilder(e.getElementName());
                    for (Map.Entry<String, String> a : e.getAttributes().entrySet()) {
                        if (!a.getKey().startsWith("xmlns")) text.append(' ').append(a.getKey()).append('=').append(a.getValue());
                    }
                    commands.add(text.toString());
                }
            }
            if (peer == null || peer.getElements().isEmpty()) return;
            StandardExtensionElement m = peer.getElements().get(0);
            String kind = m.getElementName();
            peers.add(kind);
            if (kind.equals("invite")) {
                // the app calls: caller names the robot, callee the user; the robot rings a second, then answers
                callId = text(m, "callid");
                user = m.getAttributeValue("callee");
                String id = callId, answer = description("answer", sdp(description(text(m, "sdp"))));
                Thread answering = new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (StandInRobot.class) {
                        if (!id.equals(callId)) return; // cancelled while ringing
                        send("ok", id, "sdp", answer);
                        send("options", id, "candidate", candidate());
                    }
                }, "robot-" + serialNo + "-answer");
                answering.setDaemon(true);
                answering.start();
            } else if (kind.equals("ok") && callId.equals(text(m, "callid"))) {
                send("options", callId, "candidate", candidate());
            } else if ((kind.equals("bye") || kind.equals("cancel")) && callId.equals(text(m, "callid"))) {
                callId = "";
            }
        }
    }

    private void invite(String userId) {
        JsonObject u = StandInServer.get("users/" + userId);
        String ejbId = u != null && u.has("ejabberd") ? u.getAsJsonObject("ejabberd").get("ejb_user_id").getAsString() : userId;
        synchronized (StandInRobot.class) {
            user = ejbId + "@" + domain();
            callId = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
            send("invite", callId, "sdp", description("offer", sdp(null)));
        }
    }

    /** One peer message to the user: caller = the user, callee = the robot, as the app's parser reads them. */
    private void send(String kind, String id, String field, String value) {
        StandardExtensionElement.Builder m = StandardExtensionElement.builder(kind, PEER)
            .addAttribute("caller", user).addAttribute("callee", jid);
        if (kind.equals("invite")) m.addAttribute("mode", "0");
        if (kind.equals("options")) m.addAttribute("remove", "0");
        m.addElement("callid", id).addElement(field, value).addElement("info", "");
        Message message = new Message();
        message.setType(Message.Type.headline);
        try {
            message.setTo(JidCreate.entityBareFrom(user));
            message.addExtension(StandardExtensionElement.builder("peer", PEER).addElement(m.build()).build());
            xmpp.sendStanza(message);
        } catch (Exception e) {
            throw new IllegalStateException("robot " + serialNo + " could not send " + kind, e);
        }
    }

    // ---- WebRTC texts, in the forms of the WebRTC stand-in and the app's RTCHelper ----

    private final String ufrag = UUID.randomUUID().toString().substring(0, 4);

    /** An SDP text: the answer to an offer's text has its media sections (kind and mid); with none, an offer of audio and video. */
    private String sdp(String offer) {
        StringBuilder m = new StringBuilder();
        String kind = null;
        for (String line : (offer == null ? "m=audio\r\na=mid:0\r\nm=video\r\na=mid:1" : offer).split("\r?\n")) {
            if (line.startsWith("m=")) kind = line.substring(2).split(" ")[0];
            if (line.startsWith("a=mid:") && kind != null) {
                boolean video = kind.equals("video");
                m.append("m=").append(kind).append(video ? " 9 UDP/TLS/RTP/SAVPF 96" : " 9 UDP/TLS/RTP/SAVPF 111")
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(ufrag).append(ufrag)
                    .append("\r\na=setup:").append(offer == null ? "actpass" : "active").append("\r\n").append(line)
                    .append("\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:").append(video ? "96 VP8/90000" : "111 opus/48000/2").append("\r\n");
            }
        }
        return "v=0\r\no=- " + Math.abs(jid.hashCode()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n" + m;
    }

    private static String description(String type, String sdp) {
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        d.addProperty("sdp", sdp);
        return d.toString();
    }

    private static String description(String json) {
        try {
            return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("sdp").getAsString();
        } catch (RuntimeException notJson) {
            return json;
        }
    }

    private String candidate() {
        JsonObject c = new JsonObject();
        c.addProperty("type", "candidate");
        c.addProperty("label", 0);
        c.addProperty("id", "0");
        c.addProperty("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0 ufrag " + ufrag);
        return c.toString();
    }

    private static String text(StandardExtensionElement e, String child) {
        StandardExtensionElement c = e.getFirstElement(child);
        return c == null || c.getText() == null ? "" : c.getText().trim();
    }

    // ---- XMPP (also the backend's account making, StandInServer.xmppAccount) ----

    static String domain() {
        return System.getProperty("dsmn.xmpp.domain", "localhost");
    }

    /** The password of an XMPP account made from its name (accounts outlive a run); registers it in-band if new. */
    static String register(String local) throws Exception {
        String password = UUID.nameUUIDFromBytes(("xmpp/" + local).getBytes("UTF-8")).toString().substring(0, 12);
        XMPPTCPConnection c = connect(null, null);
        try {
            AccountManager.getInstance(c).createAccount(Localpart.from(local), password);
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getStanzaError().getCondition() != StanzaError.Condition.conflict) throw e;
        } finally {
            c.disconnect();
        }
        return password;
    }

    private static XMPPTCPConnection connect(String local, String password) throws Exception {
        XMPPTCPConnectionConfiguration.Builder b = XMPPTCPConnectionConfiguration.builder()
            .setXmppDomain(domain())
            .setHostAddress(InetAddress.getByName(System.getProperty("dsmn.xmpp.host", "localhost")))
            .setPort(Integer.parseInt(System.getProperty("dsmn.xmpp.port", "5222")))
            .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
            .setHostnameVerifier(OkHostnameVerifier.INSTANCE)
            .setResource("robot");
        if (local != null) b.setUsernameAndPassword(local, password);
        XMPPTCPConnection c = new XMPPTCPConnection(b.build());
        c.connect();
        if (local != null) c.login();
        return c;
    }

    // ---- one robot per process, in the system class loader ----

    private static Object remote(String name, Object... args) {
        return StandInServer.remote(HOME, name, args);
    }

    @SuppressWarnings("unchecked")
    private static List<String> copy(Object list) {
        return new ArrayList<>((List<String>) list);
    }
}
