/*
 * Runs the hotspot-sharing proxy end to end under Robolectric, with the Wi-Fi hotspot shadowed as
 * on. A local HttpServer stands in as the upstream web server and answers every request with
 * "served " plus the request URI, so the body shows which path reached it. The test enables
 * sharing, launches the main activity, reports the connected state, and then sends a plain proxied
 * GET and a CONNECT tunnel through the proxy. Finally it fires the notification's first action and
 * checks that sharing stops, the selector loop ends and the port refuses connections.
 */
package com.telrizo.altaufikvpn.hotshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.sharing.SharingBinder;
import app.sharing.SharingState;
import network.SelectorLoop;

import com.sun.net.httpserver.HttpServer;
import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.StartExample;
import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.telrizoApplication;
import com.technore.tunnel.logger.VPNLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HotshareTest.ShadowHotspot.class)
public class HotshareTest {
    // The Wi-Fi hotspot is on (13, the enabled hotspot state).
    @Implements(WifiManager.class)
    public static class ShadowHotspot extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            return 13;
        }
    }

    /**
     * Kept in a field so that tearDown can stop the server even when an assertion fails partway
     * through the test.
     */
    HttpServer server;

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges. Clearing the
        // shared SharingState keeps host, port and socket values set here out of later tests.
        if (server != null) server.stop(0);
        SharingState.instance = null;
    }

    static String readAll(InputStream in) throws Exception {
        // Reads until the peer closes, so the caller must make sure the stream ends. ISO-8859-1
        // maps each byte to exactly one char, so the bytes survive unchanged.
        return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void proxyServesClientThenStopEndsIt() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ("served " + ex.getRequestURI()).getBytes();
            // The body's exact length is sent as Content-Length, so the client knows where the
            // response ends.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        int port = server.getAddress().getPort();

        SharingState state = SharingState.getInstance();
        state.host = "127.0.0.1";
        state.port = 0;
        // Sharing is switched on before launch. The connected state then reaches the app through
        // VPNLog's state listener, and idling the main looper runs the work that was posted. Only
        // after that is the service expected to be bound and running.
        telrizoApplication.prefs.edit().putBoolean("hotshare", true).commit();
        MainActivity activity = (MainActivity) StartExample.launch();
        VPNLog.setState(R.string.state_connected);
        shadowOf(Looper.getMainLooper()).idle();
        HotshareService service = ((SharingBinder) activity.configUpdateAction.binder).service;
        assertTrue(HotshareService.isRunning);
        InetSocketAddress proxyAddress = new InetSocketAddress("127.0.0.1", state.stream.socket().getLocalPort());

        // a plain request names its server in an absolute URL
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/a?b=1")
                .openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
        // With an HTTP proxy, HttpURLConnection sends the absolute URL in the request line. The
        // echoed "/a?b=1" shows that the proxy forwarded both path and query.
        assertEquals("served /a?b=1", readAll(conn.getInputStream()));

        // CONNECT opens a tunnel to the named host and port
        try (Socket s = new Socket()) {
            s.connect(proxyAddress, 5000);
            // A read timeout makes readAll fail after 5 s instead of hanging if the proxy never
            // closes.
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            // The GET follows the CONNECT header in the same write. The proxy must therefore pass
            // the bytes left after the CONNECT header into the tunnel. "Connection: close" makes
            // the upstream server close, which ends readAll.
            out.write(("CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\n\r\n"
                    + "GET /t HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n").getBytes());
            String answer = readAll(s.getInputStream());
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 Connection established\r\n\r\nHTTP/1.1 200"));
            assertTrue(answer, answer.endsWith("served /t"));
        }

        // the notification's STOP action ends sharing
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The first notification action carries a PendingIntent; its saved Intent is delivered
        // straight to onStartCommand below.
        Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // The loop is captured before stopping so that its running flag can still be watched
        // afterwards.
        SelectorLoop loop = state.serverSocket;
        service.onStartCommand(stop, 0, 2);
        assertFalse(state.active);
        assertFalse(HotshareService.isRunning);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The loop ends on its own thread, so the test polls up to 250 × 20 ms = 5 s before
        // asserting.
        for (int i = 0; i < 250 && loop.running; i++) Thread.sleep(20);
        assertFalse(loop.running);
        try (Socket s = new Socket()) {
            // After the stop, a connect to the old proxy port must fail with an IOException;
            // reaching fail() means it still accepts.
            s.connect(proxyAddress, 1000);
            fail("proxy still listening");
        } catch (java.io.IOException expected) {
        }
        // disconnected: the main screen's connected-state timers end with this test
        VPNLog.setState(R.string.state_disconnected);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
