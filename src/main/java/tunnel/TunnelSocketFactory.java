/*
 * SSL socket factory that layers a socket from sslContext over proxyRequest.a and keeps the result
 * in proxyRequest.b, which the host-based createSocket overloads return. The sslContext, protocol
 * and proxyRequest fields get no values here, so they must be set before any socket is made. Each
 * call overwrites proxyRequest.b and replaces the socket held there earlier.
 */
package tunnel;

import com.technore.tunnel.logger.VPNLog;
import com.trilead.ssh2.ProxyRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedHashSet;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TunnelSocketFactory extends SSLSocketFactory {
    public String protocol;
    public SSLContext sslContext;
    public ProxyRequest proxyRequest;

    public final void connectSocket(String host, int port, boolean autoClose) throws IOException {
        proxyRequest.b = (SSLSocket) this.sslContext.getSocketFactory().createSocket(proxyRequest.a, host, port, autoClose);
        LinkedHashSet<String> protocols = new LinkedHashSet<>();
        if (this.protocol.equals("SSL") || this.protocol.equals("TLS")) {
            Collections.addAll(protocols, proxyRequest.b.getEnabledProtocols());
        } else {
            protocols.add(this.protocol);
        }
        proxyRequest.b.setEnabledProtocols(proxyRequest.b.getEnabledProtocols());
        // Every socket made here gets a HandshakeLogger, so each completed handshake is logged.
        proxyRequest.b.addHandshakeCompletedListener(new HandshakeLogger());
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        try {
            connectSocket(host, port, true);
        } catch (Exception e) {
            // Failures are logged with their message and then rethrown unchanged to the caller.
            VPNLog.logInfo(e.getMessage());
            throw e;
        }
        return proxyRequest.b;
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        try {
            // The passed socket is closed and not used, with close errors ignored, and the new SSL
            // socket is layered over proxyRequest.a instead.
            socket.close();
        } catch (Exception unused) {
        }
        try {
            connectSocket(host, port, autoClose);
        } catch (Exception e) {
            VPNLog.logInfo(e.getMessage());
            throw e;
        }
        return proxyRequest.b;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        // The cipher suite lists come straight from the context's own socket factory.
        return this.sslContext.getSocketFactory().getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.sslContext.getSocketFactory().getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) {
        return null;
    }

    @Override
    public final Socket createSocket(InetAddress inetAddress, int port) {
        return null;
    }

    @Override
    public final Socket createSocket(InetAddress inetAddress, int port, InetAddress localAddress, int localPort) {
        return null;
    }
}
