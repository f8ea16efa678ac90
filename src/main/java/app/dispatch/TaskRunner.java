/*
 * Dispatches on an integer kind to one of several unrelated UI, VPN and networking jobs, run on
 * whatever thread runs this Runnable, with target as the object the chosen branch casts and reads.
 * Kind 13 refreshes the sent and received byte labels from either DataManager statistics or the
 * OpenVPN service. Kind 14 starts a native DNS binary with arguments read from preferences. Kind
 * 18 looks for listed installed packages and, on any hit, stops the VPN and shows a non-cancelable
 * dialog. Kind 19 drives a selector loop until its channel or selector is gone. Branches share
 * static state through MainActivity.prefs, MainActivity.configStore and BaseVpnActivity.
 */
package app.dispatch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.timer.TimerService;
import com.technore.tunnel.logger.VPNLog;
import com.technore.tunnel.openvpn.OpenVPNService;
import com.technore.tunnel.udp.DataManager;

import app.vpn.glue.BaseVpnActivity;
import app.vpn.glue.ConnectionStateRunnable;
import app.vpn.glue.ConsentUpdateHandler;
import app.vpn.glue.MultiTimerTask;

import ui.ConnectionTimer;

import dialog.DialogConfig;
import dialog.DialogView;

import callbacks.DialogDismissListener;

import network.KeyHandler;
import network.SelectorLoop;

import app.timer.TimerSingleton;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Runs one of many small tasks chosen by kind. target must be of the type that kind's branch casts
 * to, or run() throws ClassCastException. Any kind not listed does nothing.
 */
public final class TaskRunner implements Runnable {
    /**
     * Its required type depends on kind, for example a directory path String for 14 or a
     * SelectorLoop for 19.
     */
    public final Object target;
    /**
     * Selects the branch in run(); the values handled are 12, 13, 14, 15, 18, 19 and 21.
     */
    public final int kind;

    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 12:
                ((ConnectionStateRunnable) (target)).owner.activity.isFinishing();
                break;
            case 13: {
                MainActivity mActivity = (MainActivity) ((MultiTimerTask) target).target;

                // Picks the statistics source: DataManager when custom_tweak is set or when
                // neither openVpnEnabled nor fastDnsEnabled is true; otherwise OpenVPN, for
                // example with custom_tweak false and openVpnEnabled true.
                if (MainActivity.prefs.getBoolean("custom_tweak", false) || (!mActivity.openVpnEnabled && !mActivity.fastDnsEnabled)) {
                    // While no VPN runs, the labels are not touched and keep their previous text.
                    if (!BaseVpnActivity.isVpnRunning()) break;
                    DataManager.DataTransferStats stats = DataManager.getStatisticData().getDataTransferStats();
                    // statusText always shows bytes sent and detailText bytes received, on both
                    // paths.
                    mActivity.statusText.setText(stats.byteCountToDisplaySize(stats.getTotalBytesSent(), false));
                    mActivity.detailText.setText(stats.byteCountToDisplaySize(stats.getTotalBytesReceived(), false));
                    break;
                }

                OpenVPNService.ConnectionStats stats;

                OpenVPNService service = BaseVpnActivity.openVpnService;
                // A missing or inactive service leaves the labels unchanged, just like the
                // stopped-VPN case above.
                if (service == null || !service.isActive()) {
                    break;
                }
                stats = BaseVpnActivity.openVpnService.get_connection_stats();
                mActivity.statusText.setText(BaseVpnActivity.formatBytes(stats.bytes_out));
                mActivity.detailText.setText(BaseVpnActivity.formatBytes(stats.bytes_in));
                break;
            }

            case 14: {
                // Launch the bundled DNS tunnel binary.
                String binaryPath = ((String) target) + "/libstartdns.so";
                // The argument order is binary path, -udp, DNSname with port 53 appended, -pubkey,
                // key, server, then the local address. The isTrojan flag picks which pair of
                // config keys supplies the key and server. A missing preference becomes an empty
                // argument.
                String[] command = new String[] {
                        binaryPath,
                        "-udp",
                        MainActivity.prefs.getString("DNSname", "") + ":53",
                        "-pubkey",
                        MainActivity.configStore.prefs.getString(MainActivity.configStore.prefs.getBoolean("isTrojan", false) ? "TJPublicKey" : "Slowchave", ""),
                        MainActivity.configStore.prefs.getString(MainActivity.configStore.prefs.getBoolean("isTrojan", false) ? "TJNameServer" : "Slowhost", ""),
                        "127.0.0.1:2222"
                };
                // The returned Process is not kept, so the binary runs unwatched. Only a failure
                // to start it is logged, as red HTML text.
                try {
                    Runtime.getRuntime().exec(command);
                } catch (IOException e) {
                    VPNLog.logInfo("<font color=#FF0000>" + e.getMessage() + "</font>");
                }
                break;
            }

            case 15: {
                try {
                    // pm clear on the app's own package id deletes its stored data. Any exception
                    // is only printed.
                    String applicationId = ((MainActivity) target).getApplicationContext().getPackageName();
                    Runtime runtime = Runtime.getRuntime();
                    runtime.exec("pm clear " + applicationId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 18: {
                // target is a MultiTimerTask wrapping a ConnectionTimer, whose packages, context,
                // callback, timer and handler fields are cast to the types used below.
                final ConnectionTimer detector = (ConnectionTimer) ((MultiTimerTask) target).target;
                List<String> foundPackages = new ArrayList<String>();
                {
                    String[] packages = (String[]) detector.packages;
                    int count = packages.length;

                    for (int index = 0; index < count; ++index) {
                        String packageName = packages[index];
                        PackageManager packageManager = ((Context) detector.context).getPackageManager();

                        try {
                            // The call only checks presence, and NameNotFoundException means the
                            // package is not installed.
                            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

                            foundPackages.add(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }

                // When none of the listed packages is installed, nothing else happens and the
                // timer and handler are left as they were.
                if (foundPackages.size() > 0) {
                    ConsentUpdateHandler updateHandler = (ConsentUpdateHandler) detector.callback;
                    // With isDNS set, extractDnsBinary runs before the VPN is stopped.
                    if (MainActivity.prefs.getBoolean("isDNS", false)) {
                        MainActivity.extractDnsBinary(updateHandler.activity);
                    }
                    BaseVpnActivity.stopVpn();
                    DialogConfig config = new DialogConfig();
                    config.activity = updateHandler.activity;
                    config.style = 1;
                    config.cancelable = true;
                    TypedValue typedValue = new TypedValue();
                    updateHandler.activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                    config.color = typedValue.data;
                    config.hasIcon = true;
                    config.scaleType = ImageView.ScaleType.CENTER_CROP;
                    config.title = "Sniffing or Torrent App!";
                    // Found names are joined with a comma and space, so the two packages a.b and
                    // c.d give "a.b, c.d".
                    config.message = "" + TextUtils.join(", ", foundPackages.toArray(new String[foundPackages.size()]));
                    config.icon = ResourcesCompat.getDrawable(updateHandler.activity.getResources(), R.drawable.ic_sniffer, null);
                    config.positiveText = "Exit";
                    // The Exit button hands the same update handler and code 18 to
                    // DialogDismissListener.
                    config.positiveListener = new DialogDismissListener(updateHandler, 18);
                    config.cancelable = false;
                    DialogView dialog = new DialogView(config);
                    dialog.show();
                    // Cancelling the Timer stops its scheduled runs, so a detection is reported
                    // once instead of on every tick.
                    Timer timer = (Timer) detector.timer;
                    if (timer != null) {
                        timer.cancel();
                        detector.timer = null;
                    }

                    if ((Handler) detector.handler != null) {
                        detector.handler = null;
                    }
                    break;
                }
                break;
            }
            case 19: {
                SelectorLoop loop = (SelectorLoop) target;

                // The loop runs while the channel is set. A null selector, or one found closed
                // after select returns, also ends it.
                while (loop.channel != null) {
                    Selector selector = loop.selector;
                    if (selector == null) {
                        break;
                    }
                    Set<SelectionKey> selectedKeys;
                    try {
                        selector.select();
                        if (!loop.selector.isOpen()) {
                            break;
                        }
                        selectedKeys = loop.selector.selectedKeys();
                    } catch (Exception e) {
                        // An exception from select or selectedKeys skips this round and retries
                        // from the channel check.
                        continue;
                    }
                    Iterator<SelectionKey> keyIterator = selectedKeys.iterator();

                    while (keyIterator.hasNext()) {
                        SelectionKey key = keyIterator.next();
                        // The selector never clears its selected-key set itself, so each key is
                        // removed here or it would be handled again on the next round.
                        keyIterator.remove();
                        Object attachment = key.attachment();
                        // Keys without a KeyHandler attachment get a fresh KeyHandler. Handler
                        // exceptions are swallowed so one failing key does not end the loop.
                        KeyHandler keyHandler = attachment instanceof KeyHandler ? (KeyHandler) attachment : new KeyHandler();

                        try {
                            keyHandler.handle(key);
                        } catch (Exception e) {
                        }
                    }
                }

                // running is cleared only after the loop has ended, whichever exit was taken.
                loop.running = false;
                break;
            }
            // target must be a TimerService, whose baseContext shows the timer_expired message.
            case 21: {
                // The timer is reset before the VPN is stopped.
                Toast.makeText(((TimerService) target).baseContext, R.string.timer_expired, Toast.LENGTH_LONG).show();

                TimerSingleton.getInstance().reset();
                BaseVpnActivity.stopVpn();
                break;
            }
        }
    }
}
