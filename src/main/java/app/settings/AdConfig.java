/*
 * Constants read elsewhere in the app: one ad unit id per ad format, the address the config is
 * fetched from, and the package names the check compares against.
 */
package app.settings;

/** Ad unit ids, the config address and the packet-sniffer and torrent apps that the check looks for. */
public final class AdConfig {
    public static final String appOpenUnitId = "ca-app-pub-3940256099942544/3419835294";
    public static final String bannerUnitId = "ca-app-pub-3940256099942544/6300978111";
    public static final String interstitialUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static final String rewardedUnitId = "ca-app-pub-3940256099942544/5224354917";
    public static final String configUrl = "";
    /**
     * Entries are exact package names, and capture tools and torrent clients share one list, so
     * anything that reads it treats both kinds alike.
     */
    public static final String[] snifferPackages = {
            "com.guoshi.httpcanary", "com.guoshi.httpcanary.premium", "app.greyshirts.sslcapture",
            "com.minhui.networkcapture", "com.minhui.networkcapture.pro", "com.emanuelef.remote_capture",
            "jp.co.taosoftware.android.packetcapture", "com.evbadroid.proxymon",
            "com.bittorrent.client", "com.utorrent.client", "com.delphicoder.flud", "org.proninyaroslav.libretorrent",
            "com.biglybt.android.client", "com.vuze.torrent.downloader"
    };
}
