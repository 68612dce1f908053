package com.sysato.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysato.ssdp.TCSSDPDevice;
import com.sysato.ssdp.TCSsdp;
import com.sysato.ssdp.TCSsdpListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TCSsdp against a peer on this machine: the group is joined on the loopback interface only, and
 * the peer answers from 127.0.0.2, so no datagram leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class SsdpTest {

    /**
     * GROUP reaches TCSsdp only through the sysato.ssdp.group property. PORT is both sockets'
     * local port and the destination of send, so the tests rely on the app using 8013 as well.
     */
    private static final String GROUP = "239.255.42.99";
    private static final int PORT = 8013;

    private MulticastSocket peerGroup;
    private DatagramSocket peer;
    /**
     * The listener may be called off the test thread while waitFor reads this list, so it uses a
     * copy-on-write list that needs no lock for either side.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Each callback becomes the exact string a test waits for, such as "command phone-2
     * {\"play\":3}"; the token argument is not recorded.
     */
    private final TCSsdpListener listener = new TCSsdpListener() {
        public void onFoundDeviceChanged() {
            events.add("found");
        }

        public void onReceiveCommand(String udid, String token, String cmd) {
            events.add("command " + udid + " " + cmd);
        }

        public void onReceiveCommandResp(String cmd) {
            events.add("response " + cmd);
        }

        public void onReceiveCommandTimeout(String cmd) {
            events.add("timeout " + cmd);
        }
    };

    @Before
    public void setUp() throws Exception {
        System.setProperty("sysato.ssdp.group", GROUP);
        System.setProperty("sysato.ssdp.interface", "lo");
        peerGroup = new MulticastSocket(new InetSocketAddress(InetAddress.getByName(GROUP), PORT));
        // The interface must be set before joinGroup, because joinGroup(InetAddress) joins on the
        // interface the socket has been given.
        peerGroup.setNetworkInterface(NetworkInterface.getByName("lo"));
        peerGroup.joinGroup(InetAddress.getByName(GROUP));
        // The 200 ms timeout hands control back to receive's loop, so the app keeps being run
        // while nothing arrives.
        peerGroup.setSoTimeout(200);
        // The socket is created unbound so that address reuse can be turned on before bind;
        // peerGroup already holds PORT.
        peer = new DatagramSocket(null);
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress("127.0.0.2", PORT));
        peer.setSoTimeout(200);
    }

    @After
    public void tearDown() {
        // Both roles are stopped whichever one the test started, before the sockets close.
        TCSsdp.stopListener();
        TCSsdp.stopBroadcastServer();
        peerGroup.close();
        peer.close();
    }

    private void send(String json, String host) throws Exception {
        byte[] data = json.getBytes("UTF-8");
        peer.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), PORT));
    }

    /** The next message of the type that reaches the socket, letting the app's clock run meanwhile. */
    private JSONObject receive(DatagramSocket socket, String type) throws Exception {
        // Each turn runs the app for 100 ms and then waits up to 200 ms for a datagram, until 10 s
        // have passed. Messages of other types are discarded, not kept for a later call. A
        // datagram over 1024 bytes is cut short and would fail to parse.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Device.run(100);
            DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
            try {
                socket.receive(p);
            } catch (SocketTimeoutException e) {
                continue;
            }
            JSONObject json = new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
            if (type.equals(json.optString("type"))) {
                return json;
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Whether TCSsdp's socket thread has its handler, which every answer goes through. */
    private static boolean listening() {
        try {
            // Reads the private static field by reflection. A non-null handler means the socket
            // thread has started.
            return Device.staticField(TCSsdp.class, "sSocketHandler").get(null) != null;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aSearcherFindsAServerSendsItACommandAndTimesOutOnSilence() throws Exception {
        TCSsdp.startListener(RuntimeEnvironment.getApplication(), "phone-1", "Phone", "1.0", "token", listener);
        TCSsdp.startSearchServer();
        // Listener plus search server make the app announce itself on the group with its own udid.
        assertEquals("phone-1", receive(peerGroup, "broadcast").getString("udid"));
        send("{\"type\":\"broadcast-response\",\"ip\":\"127.0.0.2\",\"port\":8013,\"version\":\"1\",\"name\":\"TV\",\"udid\":\"tv-1\"}",
                "127.0.0.1");
        JSONObject reset = receive(peer, "reset");
        assertEquals("tv-1", reset.getString("to"));
        send("{\"type\":\"broadcast-response\",\"ip\":\"127.0.0.2\",\"port\":8013,\"version\":\"1\",\"name\":\"Box\",\"udid\":\"tv-9\"}",
                "127.0.0.1");
        assertTrue(Device.waitFor(() -> events.contains("found") && TCSsdp.getFoundServers().length == 2, 5000));
        TCSSDPDevice[] found = TCSsdp.getFoundServers();
        // The tests don't fix the order of getFoundServers, so the two devices are told apart by
        // name.
        TCSSDPDevice tv = "TV".equals(found[0].name) ? found[0] : found[1];
        TCSSDPDevice box = tv == found[0] ? found[1] : found[0];

        // A command to a device that stays silent, then one to a device that is reset only after it.
        TCSsdp.sendCommand(box, "{\"stop\":1}");
        TCSsdp.sendCommand(tv, "{\"play\":7}");
        send("{\"type\":\"reset-response\",\"udid\":\"tv-1\",\"to\":\"phone-1\"}", "127.0.0.1");
        assertTrue(Device.waitFor(() -> tv.command_reset, 5000));
        // Box shares peer's address, so this check relies on the app not sending {"stop":1} to the
        // not-yet-reset Box before the play command.
        JSONObject command = receive(peer, "command");
        assertEquals("{\"play\":7}", command.getJSONObject("command").toString());
        // The command's n is echoed back, so the app can match this answer to the pending play
        // command.
        send("{\"type\":\"command-response\",\"udid\":\"tv-1\",\"n\":" + command.getInt("n") + ",\"to\":\"phone-1\"}",
                "127.0.0.1");
        assertTrue(Device.waitFor(() -> events.contains("response {\"play\":7}"), 5000));
        // Box never answers, so the stop command can only end in the listener's timeout callback,
        // waited for up to 30000.
        assertTrue("no answer", Device.waitFor(() -> events.contains("timeout {\"stop\":1}"), 30000));
    }

    @Test
    public void aServerAnswersASearcherAndTakesItsCommands() throws Exception {
        TCSsdp.startBroadcastServer(RuntimeEnvironment.getApplication(), "tv-2", "TV", "1.0", listener);
        // A datagram sent before the server's socket exists would be lost, so the test first waits
        // for the handler.
        assertTrue("the server's socket thread is up", Device.waitFor(SsdpTest::listening, 5000));
        send("{\"type\":\"broadcast\",\"version\":\"1\",\"name\":\"Phone\",\"udid\":\"phone-2\"}", "127.0.0.1");
        // The broadcast carries no ip or port, yet the answer reaches peer, the sender at
        // 127.0.0.2.
        JSONObject response = receive(peer, "broadcast-response");
        assertEquals("tv-2", response.getString("udid"));
        send("{\"type\":\"reset\",\"udid\":\"phone-2\",\"to\":\"tv-2\"}", "127.0.0.1");
        receive(peer, "reset-response");
        send("{\"type\":\"command\",\"udid\":\"phone-2\",\"n\":1,\"command\":{\"play\":3},\"to\":\"tv-2\"}", "127.0.0.1");
        // The n of the command, 1 here, comes back in the response.
        assertEquals(1, receive(peer, "command-response").getInt("n"));
        assertTrue(Device.waitFor(() -> events.contains("command phone-2 {\"play\":3}"), 5000));
    }
}
