/* Stand-in for the SSH library's proxy socket pair (com.trilead.ssh2.ProxyRequest, not in the published
   trilead-ssh2 jar): a is the plain socket to the server, b the SSL socket laid over it. */
package com.trilead.ssh2;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

public class ProxyRequest implements ProxyData {
    public Socket a;
    public SSLSocket b;
}
