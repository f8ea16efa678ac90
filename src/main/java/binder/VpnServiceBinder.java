/*
 * startSharing throws IOException when the proxy port cannot be opened.
 */
package binder;

import java.io.IOException;

/** The binder of the hotshare service: the main screen starts sharing through it. */
public interface VpnServiceBinder extends ServiceBinding {
    void startSharing() throws IOException;
}
