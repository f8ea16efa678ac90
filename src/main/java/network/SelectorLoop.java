package network;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;

/**
 * The hotshare proxy's selector and listening channel; TaskRunner 19 runs the loop until close.
 * The accept key has no attachment, so the default KeyHandler takes it.
 */
public final class SelectorLoop {
    public ServerSocketChannel channel;
    public Selector selector;
    public boolean running;

    public SelectorLoop(ServerSocketChannel channel) throws IOException {
        this.channel = channel;
        selector = Selector.open();
        channel.configureBlocking(false);
        channel.register(selector, SelectionKey.OP_ACCEPT);
        running = true;
    }

    public final void wakeup() {
        selector.wakeup();
    }

    /** Ends the loop and closes every channel of the proxy, clients' included. */
    public final void close() throws IOException {
        channel = null;
        synchronized (selector.keys()) {
            for (SelectionKey key : selector.keys()) {
                key.channel().close();
            }
        }
        selector.close();
    }
}
