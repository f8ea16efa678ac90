/* Stand-in for the SSH tunnel engine (org.bitvise.SSHTunnelService): logs in with trilead-ssh2 through
   the injector's local port (LOCAL_PORT) with the ServerPrefs user and password, then serves a SOCKS5
   dynamic forward on a local port (socksPort) whose connections go out through the SSH server. A
   connection that fails before login is retried (state_reconnecting); when it gives up, the injector
   stops too. States go through VPNLog; onDisconnect closes it. No TUN device here. */
package org.bitvise;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.settings.ServerPrefs;
import app.vpn.glue.BaseVpnActivity;

import com.technore.tunnel.logger.VPNLog;
import com.telrizo.altaufikvpn.R;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.LocalStreamForwarder;
import com.trilead.ssh2.ServerHostKeyVerifier;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SSHTunnelService extends Service implements Runnable {
    public static final int RETRIES = 3;
    public Connection connection;
    public ServerSocket socksServer;
    public int socksPort;
    public volatile boolean connected;

    public class MyBinder extends Binder {
        public SSHTunnelService getService() {
            return SSHTunnelService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(this).start();
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        try {
            ServerPrefs config = new ServerPrefs();
            int localPort = Integer.parseInt(config.prefs.getString("LOCAL_PORT", "8989"));
            connected = true;
            Connection conn;
            // A connection that fails before login is tried again a few times, a second apart.
            for (int attempt = 1; ; attempt++) {
                conn = new Connection("127.0.0.1", localPort);
                synchronized (this) {
                    if (!connected) {
                        return;
                    }
                    connection = conn;
                }
                VPNLog.logInfo("SSH connecting through 127.0.0.1:" + localPort);
                try {
                    conn.connect(new AcceptAll(), 30000, 30000);
                    break;
                } catch (IOException e) {
                    if (attempt == RETRIES + 1 || !connected) {
                        throw e;
                    }
                    VPNLog.logInfo("<font color=#FF0000>SSH: " + e.getMessage() + ", retrying</font>");
                    VPNLog.setState(R.string.state_reconnecting);
                    Thread.sleep(1000);
                }
            }
            VPNLog.setState(R.string.state_auth);
            if (!conn.authenticateWithPassword(config.getUsername(), config.getPassword())) {
                throw new IOException("Authentication failed");
            }
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            synchronized (this) {
                if (!connected) {
                    server.close();
                    return;
                }
                socksServer = server;
                socksPort = server.getLocalPort();
            }
            VPNLog.logInfo("SSH connected, SOCKS on 127.0.0.1:" + socksPort);
            VPNLog.setState(R.string.state_connected);
            while (connected) {
                new SocksClient(server.accept()).start();
            }
        } catch (Exception e) {
            if (connected) {
                VPNLog.logInfo("<font color=#FF0000>SSH: " + e.getMessage() + "</font>");
                // Giving up ends the whole session, the injector too, as a disconnect does.
                onDisconnect();
                BaseVpnActivity.stopVpn();
            }
        }
    }

    public void onDisconnect() {
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
            try {
                if (socksServer != null) {
                    socksServer.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.close();
            }
            socksServer = null;
            connection = null;
        }
        VPNLog.logInfo("SSH disconnected");
        VPNLog.setState(R.string.state_disconnected);
        stopSelf();
    }

    static final class AcceptAll implements ServerHostKeyVerifier {
        @Override
        public boolean verifyServerHostKey(String hostname, int port, String algorithm, byte[] key) {
            return true;
        }
    }

    /* One SOCKS5 client (no authentication, CONNECT only) carried over a direct-tcpip channel. */
    final class SocksClient extends Thread {
        final Socket socket;

        SocksClient(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                if (in.readUnsignedByte() != 5) {
                    throw new IOException("not SOCKS5");
                }
                in.skipBytes(in.readUnsignedByte());
                out.write(new byte[]{5, 0});
                in.readUnsignedByte();
                int command = in.readUnsignedByte();
                in.readUnsignedByte();
                int type = in.readUnsignedByte();
                String host;
                if (type == 1 || type == 4) {
                    byte[] address = new byte[type == 1 ? 4 : 16];
                    in.readFully(address);
                    host = InetAddress.getByAddress(address).getHostAddress();
                } else if (type == 3) {
                    byte[] name = new byte[in.readUnsignedByte()];
                    in.readFully(name);
                    host = new String(name, "US-ASCII");
                } else {
                    throw new IOException("bad address type");
                }
                int port = in.readUnsignedShort();
                LocalStreamForwarder forwarder;
                try {
                    if (command != 1) {
                        throw new IOException("only CONNECT");
                    }
                    forwarder = connection.createLocalStreamForwarder(host, port);
                } catch (Exception e) {
                    out.write(new byte[]{5, 1, 0, 1, 0, 0, 0, 0, 0, 0});
                    throw e;
                }
                out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                out.flush();
                Thread up = new Pump(in, forwarder.getOutputStream());
                up.start();
                new Pump(forwarder.getInputStream(), out).run();
                forwarder.close();
            } catch (Exception ignored) {
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static final class Pump extends Thread {
        final InputStream in;
        final OutputStream out;

        Pump(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[16384];
            try {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    out.flush();
                }
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
