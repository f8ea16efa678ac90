/*
 * Checks that each tunnel kind other than the SSH injector is started from
 * MainActivity.onActivityResult, runs, and is stopped by BaseVpnActivity.stopVpn. setUp launches
 * the main activity through StartExample, clears the service starts that launch recorded, and
 * routes VPNLog states into SshTunnelTest.states. startedBy picks the kind through the activity's
 * flags and returns the service start it asked for. runsThenStops starts that service by hand and
 * checks the connected and disconnected states around stopVpn. The last test runs the DNS helper
 * with the SSH tunnel going over it.
 */
package com.telrizo.altaufikvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import app.dispatch.TaskRunner;
import app.vpn.glue.BaseVpnActivity;

import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.core.InjectorService;
import com.telrizo.altaufikvpn.v2ray.service.V2RayVpnService;
import com.technore.tunnel.logger.VPNLog;
import com.technore.tunnel.openvpn.OpenVPNService;
import com.technore.tunnel.udp.UDPService;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.apache.sshd.server.SshServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import v2ray.V2RayState;

/** The other tweak kinds: each starts its own service from onActivityResult, stopVpn stops it. */
@RunWith(RobolectricTestRunner.class)
public class TunnelKindsTest {
    Application app;
    MainActivity activity;
    /**
     * The same map StartExample fills, so a service the activity bound is the instance whose start
     * is simulated.
     */
    final Map<Class<?>, Service> bound = StartExample.bound;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = (MainActivity) StartExample.launch();
        // Cleared so that getNextStartedService returns only what onActivityResult starts.
        shadowOf(app).clearStartedServices();
        SshTunnelTest.states.clear();
        VPNLog.setStateListener(SshTunnelTest.states::add);
    }

    /**
     * The three flags exclude one another; any other name, such as "ssh", clears all of them. -1
     * is Activity.RESULT_OK, so the call goes on as for a successful result.
     */
    Intent startedBy(String flag) {
        activity.udpEnabled = flag.equals("udp");
        activity.openVpnEnabled = flag.equals("openvpn");
        activity.v2rayEnabled = flag.equals("v2ray");
        activity.onActivityResult(0, -1, null);
        return shadowOf(app).getNextStartedService();
    }

    void runsThenStops(Intent started, Class<? extends Service> type) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertFalse(BaseVpnActivity.isVpnRunning());
        // The instance bound during launch is reused when there is one; otherwise a fresh service
        // is created.
        Service service = bound.containsKey(type) ? bound.get(type) : Robolectric.buildService(type, started).create().get();
        // Nothing runs before this call. After it the VPN must be up with connected as the last
        // state, and stopVpn must end it with disconnected.
        service.onStartCommand(started, 0, 1);
        assertTrue(BaseVpnActivity.isVpnRunning());
        assertEquals(R.string.state_connected, (int) SshTunnelTest.states.get(SshTunnelTest.states.size() - 1));
        BaseVpnActivity.stopVpn();
        assertFalse(BaseVpnActivity.isVpnRunning());
        assertEquals(R.string.state_disconnected, (int) SshTunnelTest.states.get(SshTunnelTest.states.size() - 1));
    }

    @Test
    public void udpStartsUdpService() {
        MainActivity.prefs.edit().putString("TweakName", "HUDP tweak").commit();
        Intent started = startedBy("udp");
        assertEquals("HUDP tweak", started.getStringExtra(UDPService.TITLE));
        assertEquals(MainActivity.prefs.getString("", ""), started.getStringExtra(UDPService.SERVER));
        assertEquals(R.string.nav_header_subtitle, started.getIntExtra(UDPService.NAME, 0));
        runsThenStops(started, UDPService.class);
    }

    @Test
    public void openVpnWritesConfigAndStartsOpenVpnService() throws Exception {
        MainActivity.configStore.editor.putString("OpenVPNHost", "127.0.0.1").commit();
        Intent started = startedBy("openvpn");
        // The config is written to technore.ovpn in the files directory, with configStore's host
        // as its remote.
        String config = new String(Files.readAllBytes(new File(activity.getFilesDir(), "technore.ovpn").toPath()));
        assertTrue(config.contains("remote 127.0.0.1"));
        assertEquals("net.openvpn.openvpn.CONNECT", started.getAction());
        assertEquals(MainActivity.configStore.getUsername(), started.getStringExtra("USER"));
        assertEquals(MainActivity.configStore.getPassword(), started.getStringExtra("PASS"));
        // The default of true makes this prove the extra is present and false.
        assertFalse(started.getBooleanExtra("FASTDNS", true));
        runsThenStops(started, OpenVPNService.class);
    }

    @Test
    public void v2rayStartsV2RayService() {
        MainActivity.prefs.edit().putString("Trojan", "trojan://secret@127.0.0.1:443").commit();
        runsThenStops(startedBy("v2ray"), V2RayVpnService.class);
        // stopVpn must also have stopped the V2Ray core.
        assertFalse(V2RayState.point.getIsRunning());
    }

    @Test
    public void otherTweaksStartInjector() {
        Intent started = startedBy("ssh");
        assertEquals(InjectorService.class.getName(), started.getComponent().getClassName());
        assertEquals("START_INJECTOR", started.getAction());
    }

    @Test
    public void dnsHelperGetsResolverAndKeysAndCarriesSshFrom2222() throws Exception {
        // A temporary lib directory holds an executable copy of the helper binary.
        File libDir = Files.createTempDirectory("lib").toFile();
        File helper = new File(libDir, "libstartdns.so");
        Files.copy(new File("stubs/bin/libstartdns.so").toPath(), helper.toPath(), StandardCopyOption.REPLACE_EXISTING);
        helper.setExecutable(true);
        SshServer sshd = SshTunnelTest.startSsh("YOUR_USERNAME", "YOUR_PASSWORD");
        Files.write(new File(libDir, "startdns.conf").toPath(), ("127.0.0.1:" + sshd.getPort()).getBytes());
        // A port that was free a moment ago, for LOCAL_PORT.
        ServerSocket free = new ServerSocket(0);
        String localPort = String.valueOf(free.getLocalPort());
        free.close();
        MainActivity.prefs.edit().putBoolean("custom_server", false).putString("DNSname", "127.0.0.53")
                .putString("Slowchave", "PUBKEY").putString("Slowhost", "t.ns.test")
                .putString("SSH_HOST", "127.0.0.1").putString("SSH_Dropbear", "2222").putBoolean("DirectPEnable", true)
                .putString("HTTP_PAYLOAD", "").putString("LOCAL_PORT", localPort)
                .putString("USERNAME", "YOUR_USERNAME").putString("PASSWORD", "YOUR_PASSWORD").commit();

        // as on the first tap: the helper starts without a wait, and the SSH engine retries until it listens
        new TaskRunner(libDir.getPath(), 14).run();
        SshTunnelTest.connect();
        assertEquals(R.string.state_connected, SshTunnelTest.awaitState(R.string.state_connected, R.string.state_disconnected));
        // The helper's log holds its arguments: DNSname with port 53 after -udp, Slowchave after
        // -pubkey, then Slowhost and SSH_HOST:SSH_Dropbear.
        assertEquals("-udp 127.0.0.53:53 -pubkey PUBKEY t.ns.test 127.0.0.1:2222\n",
                new String(Files.readAllBytes(new File(libDir, "libstartdns.log").toPath())));
        BaseVpnActivity.stopVpn();
        sshd.stop();
        // disconnecting a DNS tweak extracts the helper again and ends the running one
        activity.getApplicationInfo().nativeLibraryDir = libDir.getPath();
        MainActivity.extractDnsBinary(activity);
        assertTrue(new File(activity.getFilesDir(), "libstartdns").canExecute());
        // Up to 100 rounds of 50 ms for port 2222 to stop accepting, that is, for the running
        // helper to end.
        for (int i = 0; i < 100 && listening(2222); i++) {
            Thread.sleep(50);
        }
        assertFalse(listening(2222));
    }

    /**
     * True when a connection to the loopback port succeeds; the socket is closed right away, and
     * any failure counts as not listening.
     */
    static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
