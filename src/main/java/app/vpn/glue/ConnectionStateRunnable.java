package app.vpn.glue;

import android.net.wifi.WifiManager;
import android.os.Handler;

import config.ConfigUpdateAction;
import binder.ServiceBinding;
import binder.VpnServiceBinder;
import app.dispatch.TaskRunner;
import app.settings.AdConfig;
import ui.ConnectionTimer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.telrizo.altaufikvpn.activities.MainActivity;
import com.telrizo.altaufikvpn.hotshare.HotshareService;
import com.technore.tunnel.udp.DataManager;

import java.lang.reflect.Method;
import java.util.Timer;

/**
 * Applies one VPN state to the main screen. It runs on the activity handler, so views may be
 * touched here.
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
        // The state is a string resource id, used both as the title text and as the branch key
        // below.
        activity.titleText.setText(activity.getString(state));
        MainActivity activity2 = owner.activity;
        int i = state;
        // These states only disable the selectors; ripple, timer and traffic stats are left as
        // they are.
        if (i == 2131689736 || i == 2131689739 || i == 2131689734) {
            activity2.getClass();
            MainActivity.setSelectorsEnabled(false);
        } else if (i == 2131689735) {
            // Connected: preload an interstitial, recolour the ripple, start the usage timer and
            // the traffic stats.
            activity2.prepareConnection();
            activity2.getClass();
            String str = AdConfig.interstitialUnitId;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity2, str, adRequest, new InterstitialLoadCallback(activity2));
            activity2.rippleBackground.stopRippleAnimation();
            activity2.rippleBackground.rippleColor = activity2.getResources().getColor(2131099706);
            activity2.rippleBackground.startRippleAnimation();
            ConnectionTimer connectionTimer = activity2.permissionRequester;
            connectionTimer.getClass();
            connectionTimer.handler = new Handler();
            if (connectionTimer.timer != null) {
                ((Timer) connectionTimer.timer).cancel();
            }
            connectionTimer.timer = new Timer();
            // Fires at once, then every 3000 ms until the disconnected branch or a repeated connected
            // state (after a reconnect) cancels it.
            MultiTimerTask usageTimerTask = new MultiTimerTask(connectionTimer, 1);
            ((Timer) connectionTimer.timer).schedule(usageTimerTask, 0L, 3000L);
            activity2.getClass();
            MainActivity.setSelectorsEnabled(false);
            DataManager.getStatisticData().getDataTransferStats().startConnected();
            activity2.menuButton.setImageResource(2131230878);
            // Replaces the resource title set at the top of this method.
            activity2.titleText.setText("VPN Connected");
            if (MainActivity.prefs.getBoolean("hotshare", false)) {
                ConfigUpdateAction configUpdateAction = activity2.configUpdateAction;
                configUpdateAction.getClass();
                if (!HotshareService.isRunning) {
                    activity2.getClass();
                    try {
                        WifiManager wifiManager = (WifiManager) activity2.getApplicationContext().getSystemService("wifi");
                        // Hotspot state comes from a hidden method by reflection; any failure
                        // there skips sharing without a log.
                        Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState", new Class[0]);
                        method.setAccessible(true);
                        // 13: the Wi-Fi hotspot is enabled
                        if (((Integer) method.invoke(wifiManager, new Object[0])).intValue() == 13) {
                            configUpdateAction.getClass();
                            try {
                                ((VpnServiceBinder) (ServiceBinding) configUpdateAction.binder).startSharing();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e2) {
                    }
                }
            }
            new Handler().postDelayed(new TaskRunner(this, 12), 2000L);
            return;
        } else if (i == 2131689737) {
            activity2.getClass();
            String str2 = AdConfig.interstitialUnitId;
            AdRequest adRequest2 = new AdRequest.Builder().build();
            InterstitialAd.load(activity2, str2, adRequest2, new InterstitialLoadCallback(activity2));
            activity2.rippleBackground.stopRippleAnimation();
            activity2.rippleBackground.rippleColor = activity2.getResources().getColor(2131099707);
            activity2.rippleBackground.startRippleAnimation();
            ConnectionTimer connectionTimer2 = activity2.permissionRequester;
            // Disconnected: the timer is cancelled and both fields are cleared, so the next
            // connect builds fresh ones. The null checks cover a disconnect with no earlier
            // connect.
            Timer timer = (Timer) connectionTimer2.timer;
            if (timer != null) {
                timer.cancel();
                connectionTimer2.timer = null;
            }
            Handler handler = (Handler) connectionTimer2.handler;
            if (handler != null) {
                connectionTimer2.handler = null;
            }
            activity2.getClass();
            MainActivity.setSelectorsEnabled(true);
            DataManager.getStatisticData().getDataTransferStats().stop();
            activity2.titleText.setText("VPN Disconnected");
            activity2.menuButton.setImageResource(2131230892);
        }
    }
}
