/*
 * Thread that copies bytes in one direction, from the client socket to the remote socket, until
 * the client stream ends or a write fails, and then closes both sockets. In direct mode every
 * chunk is forwarded unchanged. Otherwise a chunk that starts with an HTTP status line is logged
 * and, unless its status is 200, replaced. The static injectorService is shared by all relay
 * threads and only decides whether logging happens.
 */
package tunnel;

import com.telrizo.altaufikvpn.core.InjectorService;
import com.technore.tunnel.logger.VPNLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class RelayThread extends Thread {
    public static InjectorService injectorService;
    public final Socket clientSocket;
    public final boolean direct;
    public final String largeBufferSize = "32768";
    public final Socket remoteSocket;
    public final String smallBufferSize = "16384";

    public RelayThread(Socket clientSocket, Socket remoteSocket, boolean direct) {
        this.clientSocket = clientSocket;
        this.remoteSocket = remoteSocket;
        this.direct = direct;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        Socket remote = this.remoteSocket;
        Socket client = this.clientSocket;
        boolean direct = this.direct;
        // Buffer sizes come from the string fields: 16384 bytes in direct mode and 32768
        // otherwise.
        int bufferSize = Integer.parseInt(direct ? this.smallBufferSize : this.largeBufferSize);
        try {
            InputStream inputStream = client.getInputStream();
            OutputStream outputStream = remote.getOutputStream();
            byte[] buffer = new byte[bufferSize];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                try {
                    String text = new String(buffer, 0, read);
                    if (direct) {
                        outputStream.write(buffer, 0, read);
                        outputStream.flush();
                    } else {
                        String[] split = text.split("\r\n");
                        if (split[0].startsWith("HTTP/")) {
                            // For "HTTP/1.1 403 Forbidden", characters 9 to 11 give "403" and the
                            // text from index 13 gives "Forbidden", so the log line reads "Status:
                            // 403 (Forbidden)". A status line of 13 characters or fewer logs empty
                            // parentheses, and one shorter than 12 throws and ends the relay
                            // through the catch below.
                            String statusCode = split[0].substring(9, 12);
                            String statusLine = "<b>Status: " + statusCode + " (" + (split[0].length() > 13 ? split[0].substring(13) : "") + ")</b>";
                            if (injectorService != null) {
                                VPNLog.logInfo(statusLine);
                            }
                            if (statusCode.equals("200")) {
                                outputStream.write(buffer, 0, read);
                            } else {
                                // Any other proxy status is answered as an established connection
                                outputStream.write((split[0].split(" ")[0] + " 200 Connection established\r\n\r\n").getBytes());
                            }
                        } else {
                            outputStream.write(buffer, 0, read);
                        }
                        outputStream.flush();
                    }
                } catch (Exception e) {
                    // The message is logged only when the exception text lacks "Socket closed" and
                    // a service is set; either way both sockets are closed and the thread ends.
                    if (!e.toString().contains("Socket closed") && injectorService != null) {
                        VPNLog.logInfo("<font color=#FF0000>Socket closed</font>");
                    }
                    client.close();
                    remote.close();
                    return;
                } catch (Throwable th) {
                    try {
                        client.close();
                        remote.close();
                    } catch (IOException unused) {
                    }
                }
            }
            // Reached when read returns -1, which means the client has closed its side.
            inputStream.close();
            outputStream.close();
            client.close();
            remote.close();
        } catch (Exception unused2) {
            try {
                client.close();
                remote.close();
            } catch (IOException unused) {
            }
        }
    }
}
