/*
 * Applies one VPN state change to the main screen. VpnStateListener posts an instance to the
 * activity's handler for each state string resource it receives. The title always shows the state
 * text first, then the branch for that state adjusts selectors, ripple colour, usage timer,
 * traffic statistics and the connect button. Connecting, reconnecting and auth states only lock
 * the selectors. Connected starts a repeating usage task and may start hotspot sharing, and
 * disconnected cancels that task and unlocks the selectors. Any other state changes only the
 * title.
 */
package app.vpn.glue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import config.ConfigUpdateAction;
import binder.VpnServiceBinder;
import app.dispatch.TaskRunner;
import app.settings.AdConfig;
import ui.ConnectionTimer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.hotshare.HotshareService;
import com.technore.tunnel.udp.DataManager;

import java.lang.reflect.Method;
import java.util.Timer;

/**
 * The state is a string resource id, used both as the title text and to choose a branch.
 */
public final class ConnectionStateRunnable implements Runnable {
    public final VpnStateListener owner;
    public final int state;

    public ConnectionStateRunnable(VpnStateListener owner, int state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void run() {
        VpnStateListener owner = this.owner;
        MainActivity activity = owner.activity;
        activity.titleText.setText(activity.getString(state));
        if (state == R.string.state_connecting || state == R.string.state_reconnecting || state == R.string.state_auth) {
            MainActivity.setSelectorsEnabled(false);
        } else if (state == R.string.state_connected) {
            activity.prepareConnection();
            // An interstitial is requested on both connected and disconnected, and the load
            // callback is given the activity.
            InterstitialAd.load(activity, AdConfig.interstitialUnitId, new AdRequest.Builder().build(), new InterstitialLoadCallback(activity));
            activity.rippleBackground.stopRippleAnimation();
            // The colour is swapped between stopping and restarting the animation: green-style
            // fb_color on connect, fb_color_red on disconnect.
            activity.rippleBackground.rippleColor = activity.getResources().getColor(R.color.fb_color);
            activity.rippleBackground.startRippleAnimation();
            ConnectionTimer connectionTimer = activity.snifferCheck;
            connectionTimer.handler = new Handler();
            // Cancelling any existing timer keeps a reconnect from leaving two usage tasks running
            // side by side.
            if (connectionTimer.timer != null) {
                ((Timer) connectionTimer.timer).cancel();
            }
            connectionTimer.timer = new Timer();
            // Fires at once, then every 3000 ms until the disconnected branch or a repeated connected
            // state (after a reconnect) cancels it.
            MultiTimerTask usageTimerTask = new MultiTimerTask(connectionTimer, 1);
            ((Timer) connectionTimer.timer).schedule(usageTimerTask, 0L, 3000L);
            MainActivity.setSelectorsEnabled(false);
            // Transfer statistics start counting here; the disconnected branch stops them.
            DataManager.getStatisticData().getDataTransferStats().startConnected();
            activity.menuButton.setImageResource(R.drawable.connect_btn);
            // Replaces the state text set at the top of run.
            activity.titleText.setText("VPN Connected");
            // Sharing starts only when the hotshare preference is on, the sharing service is not
            // already running and the hotspot reports enabled.
            if (MainActivity.prefs.getBoolean("hotshare", false)) {
                ConfigUpdateAction configUpdateAction = activity.configUpdateAction;
                if (!HotshareService.isRunning) {
                    try {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // getWifiApState is reached by reflection; any failure here, including a
                        // missing method, is swallowed and sharing is skipped.
                        Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState", new Class[0]);
                        method.setAccessible(true);
                        // 13: the Wi-Fi hotspot is enabled
                        if (((Integer) method.invoke(wifiManager, new Object[0])).intValue() == 13) {
                            try {
                                ((VpnServiceBinder) configUpdateAction.binder).startSharing();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e2) {
                    }
                }
            }
            // TaskRunner task 12 runs two seconds later on the current thread's looper, with this
            // runnable as its argument.
            new Handler().postDelayed(new TaskRunner(this, 12), 2000L);
            return;
        } else if (state == R.string.state_disconnected) {
            InterstitialAd.load(activity, AdConfig.interstitialUnitId, new AdRequest.Builder().build(), new InterstitialLoadCallback(activity));
            activity.rippleBackground.stopRippleAnimation();
            activity.rippleBackground.rippleColor = activity.getResources().getColor(R.color.fb_color_red);
            activity.rippleBackground.startRippleAnimation();
            ConnectionTimer connectionTimer2 = activity.snifferCheck;
            Timer timer = (Timer) connectionTimer2.timer;
            if (timer != null) {
                timer.cancel();
                // Nulling the field tells the next connected branch there is no timer to cancel.
                connectionTimer2.timer = null;
            }
            Handler handler = (Handler) connectionTimer2.handler;
            if (handler != null) {
                // Only the reference is dropped; nothing posted to that handler is removed here.
                connectionTimer2.handler = null;
            }
            MainActivity.setSelectorsEnabled(true);
            DataManager.getStatisticData().getDataTransferStats().stop();
            activity.titleText.setText("VPN Disconnected");
            activity.menuButton.setImageResource(R.drawable.disconnect_btn);
        }
    }
}
