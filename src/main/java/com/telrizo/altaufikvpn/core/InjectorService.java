/*
 * On a START_INJECTOR command, loads ServerPrefs, binds a local socket, and once it is bound
 * starts its own accept loop on a new thread and then the SSH tunnel service. Each accepted client
 * gets a remote socket from openRemote and two RelayThreads, one per direction. stop ends the loop
 * by clearing running and closing the socket. RelayThread reaches this instance through a static
 * field set at start.
 */
package com.telrizo.altaufikvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.settings.ServerPrefs;

import com.telrizo.altaufikvpn.R;
import com.technore.tunnel.logger.VPNLog;
import com.trilead.ssh2.ProxyRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.bitvise.SSHTunnelService;

import tunnel.InjectorBinder;
import tunnel.RelayThread;
import tunnel.TrustAllManager;
import tunnel.TunnelSocketFactory;

/**
 * Listens on 127.0.0.1:LOCAL_PORT and carries each connection to the server the way ServerPrefs
 * says (direct, SSL with SNI, or an HTTP proxy with a payload; the custom tweak's TunMode when it is
 * on); the SSH service logs in through it.
 */
public class InjectorService extends Service implements Runnable {
    /**
     * Static, so it blocks a second start across instances, and it is the flag the accept loop
     * checks.
     */
    public static boolean running;
    public ServerSocket serverSocket;
    public ServerPrefs config;

    @Override
    public IBinder onBind(Intent intent) {
        return new InjectorBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents and repeat starts while running are ignored.
        if (intent != null && "START_INJECTOR".equals(intent.getAction()) && !running) {
            config = new ServerPrefs();
            RelayThread.injectorService = this;
            VPNLog.setState(R.string.state_connecting);
            // LOCAL_PORT is stored as text, so a non-numeric value throws NumberFormatException
            // here.
            int localPort = Integer.parseInt(config.prefs.getString("LOCAL_PORT", "8989"));
            try {
                // Backlog 50, bound to loopback, so only connections from this device reach it.
                serverSocket = new ServerSocket(localPort, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                VPNLog.logInfo("<font color=#FF0000>Injector: " + e.getMessage() + "</font>");
                VPNLog.setState(R.string.state_disconnected);
                stopSelf();
                return START_NOT_STICKY;
            }
            // Set only after the bind succeeded, so a failed bind leaves the service able to start
            // again.
            running = true;
            VPNLog.logInfo("Injector listening on 127.0.0.1:" + localPort);
            new Thread(this).start();
            // The SSH service starts after the listener is up, so the port is already open when it
            // starts.
            startService(new Intent(this, SSHTunnelService.class));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        // A local copy, so the loop keeps the socket it started with.
        ServerSocket server = serverSocket;
        while (running) {
            try {
                Socket client = server.accept();
                try {
                    // With custom_tweak on, its TunMode decides (0 direct, 1 proxy, 2 SSL, 3 direct to
                    // its host); -1 keeps what the list tweak wrote.
                    int mode = config.prefs.getBoolean("custom_tweak", false) ? config.getTunMode() : -1;
                    // Mode -1 follows DirectPEnable; modes 0 and 3 are direct, 1 and 2 are not.
                    // For example, TunMode 2 gives direct false, and openRemote takes the SSL
                    // branch.
                    boolean direct = mode == -1 ? config.prefs.getBoolean("DirectPEnable", false) : mode == 0 || mode == 3;
                    Socket remote = openRemote(direct, mode);
                    // The third argument differs by direction: client to remote is always true,
                    // while remote to client follows direct.
                    new RelayThread(client, remote, true).start();
                    new RelayThread(remote, client, direct).start();
                } catch (Exception e) {
                    VPNLog.logInfo("<font color=#FF0000>" + e.getMessage() + "</font>");
                    // A failed remote open closes only this client, and the loop keeps accepting.
                    client.close();
                }
            } catch (IOException e) {
                // accept throws once stop has closed the socket, which ends the thread.
                break;
            }
        }
    }

    /**
     * Chooses the transport in the order direct, SSL, proxy, then may write a payload on the new
     * socket before returning it.
     */
    public Socket openRemote(boolean direct, int mode) throws Exception {
        String host = config.getHost();
        Socket remote;
        if (direct) {
            VPNLog.logInfo("Direct to " + host + ":" + config.getDropbearPort());
            remote = new Socket(host, config.getDropbearPort());
        } else if (mode == -1 ? config.prefs.getBoolean("SSLEnable", false) : mode == 2) {
            // The SNI comes from CUSTOM_PAYLOAD in custom SSL mode and from SSL_PAYLOAD otherwise;
            // an empty value falls back to the server host.
            String sni = config.prefs.getString(mode == 2 ? "CUSTOM_PAYLOAD" : "SSL_PAYLOAD", "");
            VPNLog.logInfo("SSL to " + host + ":" + config.getSslPort() + " SNI " + sni);
            ProxyRequest request = new ProxyRequest();
            request.a = new Socket(host, config.getSslPort());
            TunnelSocketFactory factory = new TunnelSocketFactory();
            factory.protocol = "TLS";
            factory.sslContext = SSLContext.getInstance("TLS");
            // The TLS context uses TrustAllManager, and the plain socket to the SSL port is passed
            // in through the ProxyRequest.
            factory.sslContext.init(null, new TrustManager[]{new TrustAllManager()}, null);
            factory.proxyRequest = request;
            SSLSocket socket = (SSLSocket) factory.createSocket(sni.isEmpty() ? host : sni, config.getSslPort());
            // The handshake runs here, so TLS errors surface in run's catch before any relaying
            // starts.
            socket.startHandshake();
            remote = socket;
        } else {
            String proxyHost = config.prefs.getString("PROXY_HOST", "");
            int proxyPort = Integer.parseInt(config.prefs.getString("PROXY_PORT", "8080"));
            VPNLog.logInfo("Proxy " + proxyHost + ":" + proxyPort);
            remote = new Socket(proxyHost, proxyPort);
        }
        // The payload comes from HTTP_PAYLOAD in list mode and from CUSTOM_PAYLOAD only for
        // TunMode 1; other custom modes send none.
        String payload = mode == -1 ? config.prefs.getString("HTTP_PAYLOAD", "") : mode == 1 ? config.prefs.getString("CUSTOM_PAYLOAD", "") : "";
        if (!payload.isEmpty()) {
            // [host] becomes the server host, [port] the SSH port and [crlf] a CR LF pair; for
            // example, "CONNECT [host]:[port][crlf][crlf]" with host h and SSH port 22 becomes
            // "CONNECT h:22" followed by two line breaks.
            payload = payload.replace("[host]", host).replace("[port]", String.valueOf(config.getSshPort())).replace("[crlf]", "\r\n");
            OutputStream out = remote.getOutputStream();
            // getBytes uses the platform charset, which is UTF-8 on Android.
            out.write(payload.getBytes());
            out.flush();
        }
        return remote;
    }

    public void stop() {
        // Cleared before closing, so run exits instead of accepting again.
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }
        VPNLog.logInfo("Injector stopped");
        stopSelf();
    }
}
