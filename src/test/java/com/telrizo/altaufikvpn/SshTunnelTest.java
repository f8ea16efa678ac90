/*
 * Runs the SSH tunnel end to end inside Robolectric against three local servers started in setUp:
 * a MINA SSHD server, a thread that answers HTTP CONNECT and splices bytes, and a web server that
 * answers every connection with a fixed body. setUp writes preferences that point the injector at
 * these servers. connect starts InjectorService and then the SSHTunnelService it asks for. Tests
 * follow progress through the shared states list, which VPNLog's state listener fills and
 * awaitState polls. tearDown stops the VPN before closing the servers, and the last test drives
 * RelayThread directly over loopback socket pairs.
 */
package com.telrizo.altaufikvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.vpn.glue.BaseVpnActivity;

import com.telrizo.altaufikvpn.core.InjectorService;
import com.technore.tunnel.logger.VPNLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.bitvise.SSHTunnelService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tunnel.RelayThread;

/** SSH through the injector: a local SSH server, a local HTTP CONNECT proxy and a local web server. */
@RunWith(RobolectricTestRunner.class)
public class SshTunnelTest {
    /**
     * Every state id VPNLog reports, in order. It is synchronized because tunnel threads add to it
     * while tests read it, and TunnelKindsTest clears it and listens into it too.
     */
    public static final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    SshServer sshd;
    ServerSocket proxy;
    ServerSocket web;

    /** An SSH server on 127.0.0.1 that takes user/pass and forwards TCP; trilead-ssh2 speaks dh-group14 and ssh-rsa. */
    public static SshServer startSsh(String user, String pass) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
        keys.setAlgorithm("RSA");
        server.setKeyPairProvider(keys);
        // Key exchange is limited to dh-group14 through DH2KEX, and signatures to ssh-rsa with an
        // RSA host key generated at start, so the client has to negotiate exactly these.
        server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false, Arrays.asList(BuiltinDHFactories.dhg14), ServerBuilder.DH2KEX));
        server.setSignatureFactories(Arrays.asList(BuiltinSignatures.rsa));
        // Accepts only the given pair; any other user or password fails authentication, which the
        // wrong-password test relies on.
        server.setPasswordAuthenticator((u, p, s) -> user.equals(u) && pass.equals(p));
        // Every forwarding request is allowed, which the SOCKS request in the first test needs in
        // order to reach the web server.
        server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        server.start();
        return server;
    }

    /** Starts the injector as onActivityResult does, then the SSH service it asks for. */
    public static SSHTunnelService connect() {
        // The START_INJECTOR intent runs through onCreate and onStartCommand, and the instance is
        // kept in BaseVpnActivity's static field, as the app would keep it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InjectorService.class).setAction("START_INJECTOR");
        BaseVpnActivity.injectorService = Robolectric.buildService(InjectorService.class, start).create().startCommand(0, 1).get();
        // Robolectric records startService calls instead of running them, so the SSH service the
        // injector asked for is taken from that record and started by hand. The assertion fails if
        // the injector started something else first.
        Intent ssh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SSHTunnelService.class.getName(), ssh.getComponent().getClassName());
        BaseVpnActivity.sshService = Robolectric.buildService(SSHTunnelService.class, ssh).create().startCommand(0, 1).get();
        return BaseVpnActivity.sshService;
    }

    /**
     * Polls every 50 ms for up to 300 rounds, about 15 seconds. It returns the first id in
     * wanted's argument order that has been seen, not the one seen first. Example: with connecting
     * and connected recorded, awaitState(connected, disconnected) returns connected. A return of 0
     * means none arrived, so an assertEquals against a state fails on timeout.
     */
    public static int awaitState(int... wanted) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            // Holding the list's lock keeps listener threads from adding while the wanted ids are
            // checked.
            synchronized (states) {
                for (int state : wanted) {
                    if (states.contains(state)) {
                        return state;
                    }
                }
            }
            Thread.sleep(50);
        }
        return 0;
    }

    /**
     * Copies from one socket to the other on a new thread until end of stream, then half-closes
     * the destination. Its peer then sees end of stream while the opposite direction keeps
     * flowing. Any failure just ends the thread.
     */
    public static void pump(Socket from, Socket to) {
        new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (Exception ignored) {
            }
        }).start();
    }

    @Before
    public void setUp() throws Exception {
        // states and the log are static, so they are emptied first; otherwise an earlier test's
        // states could satisfy this test's waits.
        states.clear();
        VPNLog.clearLog();
        VPNLog.setStateListener(states::add);
        sshd = startSsh("user", "pass");
        proxy = new ServerSocket(0);
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    InputStream in = client.getInputStream();
                    StringBuilder head = new StringBuilder();
                    while (!head.toString().endsWith("\r\n\r\n")) {
                        head.append((char) in.read());
                    }
                    String[] target = head.toString().split(" ")[1].split(":");
                    Socket out = new Socket(target[0], Integer.parseInt(target[1]));
                    // The 200 reply is written before pumping starts, so it is the first thing the
                    // client reads; the "Status: 200" log checks depend on it.
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    pump(client, out);
                    pump(out, client);
                }
            } catch (Exception ignored) {
            }
        }).start();
        // Each connection gets the fixed response and is closed without its request being read, so
        // the reader sees the body end at end of stream.
        web = new ServerSocket(0);
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = web.accept();
                    client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nhello over ssh".getBytes());
                    client.close();
                }
            } catch (Exception ignored) {
            }
        }).start();
        // Binding port 0 and closing at once yields a port that was free a moment ago, used as
        // LOCAL_PORT so that runs don't depend on a fixed port.
        ServerSocket free = new ServerSocket(0);
        int localPort = free.getLocalPort();
        free.close();
        // A custom server points at the local sshd with direct dialing and SSL off, so the
        // injector goes through the proxy above with a CONNECT payload. The proxy thread can only
        // parse that payload once [host], [port] and [crlf] are filled in.
        telrizoApplication.prefs.edit().putBoolean("custom_server", true).putString("vHost", "127.0.0.1")
                .putString("vPort", String.valueOf(sshd.getPort())).putString("vUsern", "user").putString("vPassw", "pass")
                .putBoolean("DirectPEnable", false).putBoolean("SSLEnable", false)
                .putString("PROXY_HOST", "127.0.0.1").putString("PROXY_PORT", String.valueOf(proxy.getLocalPort()))
                .putString("HTTP_PAYLOAD", "CONNECT [host]:[port] HTTP/1.1[crlf][crlf]")
                .putString("LOCAL_PORT", String.valueOf(localPort)).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the tunnel first, so every test ends with the VPN down even when an assertion
        // failed partway.
        BaseVpnActivity.stopVpn();
        sshd.stop();
        proxy.close();
        web.close();
    }

    @Test
    public void connectsThroughProxyWithPayloadAndDisconnects() throws Exception {
        SSHTunnelService ssh = connect();
        // Waiting for either outcome means a failed login returns disconnected at once instead of
        // running to the timeout.
        assertEquals(R.string.state_connected, awaitState(R.string.state_connected, R.string.state_disconnected));
        // The very first state reported must be connecting.
        assertEquals(R.string.state_connecting, (int) states.get(0));
        // The proxy's reply line must be in the log, which proves the SSH connection went through
        // the CONNECT proxy.
        assertTrue(VPNLog.getLogs().toString().contains("Status: 200"));

        // A SOCKS connection to the tunnel's local port, aimed at the web server, must come back
        // with the web server's body, so data really flows through SSH port forwarding.
        Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", ssh.socksPort)));
        socket.connect(new InetSocketAddress("127.0.0.1", web.getLocalPort()));
        OutputStream out = socket.getOutputStream();
        out.write("GET / HTTP/1.0\r\n\r\n".getBytes());
        assertTrue(new String(socket.getInputStream().readAllBytes()).endsWith("hello over ssh"));
        socket.close();

        // Checked right after stopVpn returns, with no wait, so disconnected must already be the
        // last state and the injector flag must already be cleared.
        BaseVpnActivity.stopVpn();
        assertEquals(R.string.state_disconnected, (int) states.get(states.size() - 1));
        assertFalse(InjectorService.running);
        assertFalse(BaseVpnActivity.isVpnRunning());
    }

    /**
     * Waits up to 100 rounds of 50 ms, about 5 seconds, for the VPN to wind down by itself, then
     * asserts that it did.
     */
    public static void awaitStopped() throws InterruptedException {
        for (int i = 0; i < 100 && BaseVpnActivity.isVpnRunning(); i++) {
            Thread.sleep(50);
        }
        assertFalse(BaseVpnActivity.isVpnRunning());
    }

    @Test
    public void wrongPasswordEndsTheWholeSessionWithoutRetrying() throws Exception {
        // Only the password differs from setUp, so sshd refuses authentication.
        telrizoApplication.prefs.edit().putString("vPassw", "wrong").commit();
        connect();
        assertEquals(R.string.state_disconnected, awaitState(R.string.state_connected, R.string.state_disconnected));
        // The failure must never count as connected or lead to a reconnect attempt.
        assertFalse(states.contains(R.string.state_connected));
        assertFalse(states.contains(R.string.state_reconnecting));
        awaitStopped();
    }

    @Test
    public void aRefusedConnectionIsRetriedUntilTheServerListensOrGivenUp() throws Exception {
        // An ephemeral loopback port that is bound and closed again has nothing listening, so the
        // first dials are refused.
        ServerSocket late = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        int port = late.getLocalPort();
        late.close();
        // Direct mode with an empty payload makes the injector dial the port in vDropBear itself
        // instead of going through the proxy.
        telrizoApplication.prefs.edit().putBoolean("DirectPEnable", true).putString("vDropBear", String.valueOf(port))
                .putString("HTTP_PAYLOAD", "").commit();
        connect();
        // A refused dial must lead to reconnecting, not to giving up.
        assertEquals(R.string.state_reconnecting, awaitState(R.string.state_reconnecting, R.string.state_connected, R.string.state_disconnected));
        // Now something listens on that port. It relays exactly one connection to sshd, and a
        // pending retry is expected to take it.
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                Socket client = server.accept();
                Socket out = new Socket("127.0.0.1", sshd.getPort());
                pump(client, out);
                pump(out, client);
            } catch (Exception ignored) {
            }
        }).start();
        assertEquals(R.string.state_connected, awaitState(R.string.state_connected, R.string.state_disconnected));
        BaseVpnActivity.stopVpn();
        server.close();

        // Second round: the listener is closed, so every dial is refused, and exactly RETRIES
        // reconnecting states must come before the final disconnected.
        states.clear();
        connect();
        assertEquals(R.string.state_disconnected, awaitState(R.string.state_connected, R.string.state_disconnected));
        assertEquals(SSHTunnelService.RETRIES, Collections.frequency(states, R.string.state_reconnecting));
        awaitStopped();
    }

    @Test
    public void customTweakModeDecidesHowTheInjectorDials() throws Exception {
        // the list tweak says direct without a payload; the custom tweak says proxy with its payload
        telrizoApplication.prefs.edit().putBoolean("DirectPEnable", true).putString("HTTP_PAYLOAD", "")
                .putBoolean("custom_tweak", true).putInt("TunMode", 1)
                .putString("CUSTOM_PAYLOAD", "CONNECT [host]:[port] HTTP/1.1[crlf][crlf]").commit();
        connect();
        assertEquals(R.string.state_connected, awaitState(R.string.state_connected, R.string.state_disconnected));
        // Only the proxy could have written this 200 line, so the custom tweak's mode and payload
        // won over the list settings.
        assertTrue(VPNLog.getLogs().toString().contains("Status: 200"));
    }

    @Test
    public void relayPassesStatus200AndAnswersOthersAsEstablished() throws Exception {
        // One listening socket serves both ends of each pair. Each connect is followed by its
        // accept, so remote pairs with remotePeer and client pairs with clientPeer.
        ServerSocket server = new ServerSocket(0);
        String[] answers = {"HTTP/1.1 200 OK\r\n\r\n", "HTTP/1.1 403 Forbidden\r\n\r\n"};
        String[] relayed = new String[2];
        for (int i = 0; i < 2; i++) {
            Socket remote = new Socket("127.0.0.1", server.getLocalPort());
            Socket remotePeer = server.accept();
            Socket client = new Socket("127.0.0.1", server.getLocalPort());
            Socket clientPeer = server.accept();
            // The relay reads from remote, whose peer the test writes to, and writes to
            // clientPeer, which the test reads through client.
            new RelayThread(remote, clientPeer, false).start();
            remotePeer.getOutputStream().write(answers[i].getBytes());
            remotePeer.close();
            // readAllBytes returns only once the relay has closed its side after remotePeer
            // closed.
            relayed[i] = new String(client.getInputStream().readAllBytes());
        }
        // A 200 head passes unchanged, while the 403 head is replaced by a 200 Connection
        // established line.
        assertEquals(answers[0], relayed[0]);
        assertEquals("HTTP/1.1 200 Connection established\r\n\r\n", relayed[1]);

        // a reset from the far end closes the other side too
        Socket remote = new Socket("127.0.0.1", server.getLocalPort());
        Socket remotePeer = server.accept();
        Socket client = new Socket("127.0.0.1", server.getLocalPort());
        Socket clientPeer = server.accept();
        new RelayThread(remote, clientPeer, false).start();
        // Linger on with a timeout of 0 makes close send a reset instead of a normal end of
        // stream.
        remotePeer.setSoLinger(true, 0);
        remotePeer.close();
        // The timeout turns a hung relay into a SocketTimeoutException instead of a stuck test; -1
        // means the relay closed the client's side.
        client.setSoTimeout(5000);
        assertEquals(-1, client.getInputStream().read());
        server.close();
    }
}
