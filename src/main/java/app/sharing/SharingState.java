/*
 * Process-wide singleton that SharingBinder fills in when the proxy starts and that the settings
 * help text reads for its port.
 */
package app.sharing;

import java.nio.channels.ServerSocketChannel;

import network.SelectorLoop;

/** Whether the hotshare proxy is up, with its selector loop and listening channel. */
public final class SharingState {
    public static SharingState instance;
    /**
     * Set true only after a successful bind; SharingBinder reads and writes it under this object's
     * lock.
     */
    public boolean active;
    public SelectorLoop serverSocket;
    public ServerSocketChannel stream;
    // Where the proxy listens: every interface (the hotspot's among them), port 8080.
    public String host = "0.0.0.0";
    public int port = 8080;

    /**
     * Created lazily under the class lock, so concurrent first calls get one instance.
     */
    public static synchronized SharingState getInstance() {
        if (instance == null) {
            instance = new SharingState();
        }
        return instance;
    }
}
