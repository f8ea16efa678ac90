package ui;

/**
 * Holder of a screen's helpers. kind 3: the sniffer check of the main screen (packages to look for,
 * the context that looks, the callback, and the handler and timer while connected); kind 0: the
 * exclude-apps picker (list, progress, search box and the loaded apps).
 */
public final class ConnectionTimer {
    public final int kind;
    public Object packages;
    public Object context;
    public Object callback;
    public Object handler;
    public Object timer;
    public Object recyclerView;
    public Object progressBar;
    public Object searchBox;
    public Object apps;

    public ConnectionTimer(int kind) {
        this.kind = kind;
    }
}
