package network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * One side of a hotshare proxy connection. The default handler (a key with no attachment) accepts
 * clients. A client's handler reads its request head, opens the way out that it names (CONNECT
 * host:port, or the host of an absolute http URL, sent on in origin form) and then relays both
 * ways with its peer.
 */
public final class KeyHandler {
    public SocketChannel channel;
    public SelectionKey key;
    public KeyHandler peer;
    // The request head read so far; only a client's handler has one, until the head is complete.
    public ByteArrayOutputStream request;
    // Bytes still to be written to channel.
    public ByteBuffer pending;
    public boolean connect, closing;

    public final void handle(SelectionKey key) {
        try {
            if (key.isAcceptable()) {
                SocketChannel client = ((ServerSocketChannel) key.channel()).accept();
                if (client != null) {
                    client.configureBlocking(false);
                    KeyHandler handler = new KeyHandler();
                    handler.channel = client;
                    handler.request = new ByteArrayOutputStream();
                    handler.key = client.register(key.selector(), SelectionKey.OP_READ, handler);
                }
            } else if (key.isConnectable()) {
                if (channel.finishConnect())
                    connected();
            } else if (key.isWritable()) {
                flush();
            } else if (key.isReadable()) {
                read();
            }
        } catch (Exception e) {
            close();
        }
    }

    private void read() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(16384);
        if (channel.read(buffer) < 0) {
            // What this side sent last is still written to the peer before both close.
            if (peer != null && peer.pending != null) {
                peer.closing = true;
                key.interestOps(0);
            } else {
                close();
            }
            return;
        }
        buffer.flip();
        if (request == null) {
            peer.send(buffer);
            return;
        }
        request.write(buffer.array(), 0, buffer.limit());
        byte[] head = request.toByteArray();
        String text = new String(head, "ISO-8859-1");
        int end = text.indexOf("\r\n\r\n");
        if (end < 0)
            return;
        request = null;
        int lineEnd = text.indexOf("\r\n");
        String[] line = text.substring(0, lineEnd).split(" ");
        KeyHandler out = new KeyHandler();
        String authority = line[1];
        if (line[0].equals("CONNECT")) {
            out.connect = true;
            out.pending = ByteBuffer.wrap(head, end + 4, head.length - end - 4);
        } else {
            int start = authority.indexOf("//") + 2;
            int slash = authority.indexOf('/', start);
            String path = slash < 0 ? "/" : authority.substring(slash);
            authority = authority.substring(start, slash < 0 ? authority.length() : slash);
            byte[] first = (line[0] + " " + path + " " + line[2]).getBytes("ISO-8859-1");
            out.pending = ByteBuffer.allocate(first.length + head.length - lineEnd);
            out.pending.put(first).put(head, lineEnd, head.length - lineEnd).flip();
        }
        int colon = authority.lastIndexOf(':');
        String host = colon < 0 ? authority : authority.substring(0, colon);
        int port = colon < 0 ? 80 : Integer.parseInt(authority.substring(colon + 1));
        out.peer = this;
        peer = out;
        // The client is not read again until the way out is open.
        key.interestOps(0);
        out.channel = SocketChannel.open();
        out.channel.configureBlocking(false);
        out.key = out.channel.register(key.selector(), SelectionKey.OP_CONNECT, out);
        if (out.channel.connect(new InetSocketAddress(host, port)))
            out.connected();
    }

    private void connected() {
        if (connect)
            peer.pending = ByteBuffer.wrap("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
        if (!pending.hasRemaining())
            pending = null;
        update();
    }

    private void send(ByteBuffer data) {
        pending = data;
        update();
    }

    private void flush() throws IOException {
        channel.write(pending);
        if (!pending.hasRemaining()) {
            pending = null;
            if (closing) {
                close();
                return;
            }
        }
        update();
    }

    /** Each side writes while it has bytes pending and reads while its peer has none. */
    private void update() {
        key.interestOps((pending != null ? SelectionKey.OP_WRITE : 0) | (peer.pending == null ? SelectionKey.OP_READ : 0));
        peer.key.interestOps((peer.pending != null ? SelectionKey.OP_WRITE : 0) | (pending == null ? SelectionKey.OP_READ : 0));
    }

    private void close() {
        try {
            if (channel != null)
                channel.close();
            if (peer != null)
                peer.channel.close();
        } catch (IOException e) {
        }
    }
}
