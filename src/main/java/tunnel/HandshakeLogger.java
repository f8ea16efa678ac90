/*
 * Handshake listener that writes an info line to the VPN log each time an SSL handshake completes
 * on a socket it is registered with.
 */
package tunnel;

import com.technore.tunnel.logger.VPNLog;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public final class HandshakeLogger implements HandshakeCompletedListener {
    @Override // javax.net.ssl.HandshakeCompletedListener
    public final void handshakeCompleted(HandshakeCompletedEvent event) {
        VPNLog.logInfo("Handshake Complete");
    }
}
