/*
 * Base activity that keeps static references to the SSH, injector, OpenVPN and UDP services; the
 * matching ServiceConnection classes set each one when bound and null it on disconnect. The static
 * isVpnRunning and stopVpn read those references, each tunnel's own running flag and the V2Ray
 * state to find the live tunnel. formatBytes turns byte counts into display text, and the ad
 * methods attach a banner and answer rewarded ads.
 */
package app.vpn.glue;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.core.InjectorService;
import com.telrizo.altaufikvpn.v2ray.service.V2RayVpnService;
import com.technore.tunnel.openvpn.OpenVPNService;
import com.technore.tunnel.udp.UDPService;

import app.settings.AdConfig;
import androidx.appcompat.app.AppCompatActivity;
import v2ray.V2RayState;
import v2ray.V2RayVpnRef;

import java.lang.ref.SoftReference;

import org.bitvise.SSHTunnelService;

public abstract class BaseVpnActivity extends AppCompatActivity implements OnUserEarnedRewardListener {
    /**
     * Static so that the static stopVpn can reach them; each stays null until its connection
     * reports a bind.
     */
    public static SSHTunnelService sshService;
    public static InjectorService injectorService;
    public static OpenVPNService openVpnService;
    public static UDPService udpService;
    /**
     * Connection instances whose callbacks write the static service fields above.
     */
    public SshTunnelServiceConnection sshConnection;
    public InjectorServiceConnection injectorConnection;
    public OpenVpnServiceConnection openVpnConnection;
    public UdpServiceConnection udpConnection;

    /**
     * True as soon as any tunnel reports running: the injector or UDP flag, a bound and active
     * OpenVPN service, or the V2Ray point.
     */
    public static boolean isVpnRunning() {
        return InjectorService.running || UDPService.isRunning || (openVpnService != null && openVpnService.isActive()) || V2RayState.point.getIsRunning();
    }

    /**
     * Thresholds are powers of 1000 while divisors are powers of 1024: 1536 bytes is at least
     * 1000, so it prints 1536/1024 = 1.50 KB, and 1000000 bytes prints 0.95 MB.
     */
    public static String formatBytes(long bytes) {
        String unit;
        float divisor;
        String formatted;
        if (bytes >= 1.0E12f) {
            unit = "TB";
            divisor = 1.0995116E12f;
        } else if (bytes >= 1.0E9f) {
            unit = "GB";
            divisor = 1.0737418E9f;
        } else if (bytes >= 1000000.0f) {
            unit = "MB";
            divisor = 1048576.0f;
        } else if (bytes >= 1000.0f) {
            unit = "KB";
            divisor = 1024.0f;
        } else if (((float) bytes) < 1000.0f) {
            unit = "B";
            divisor = 1.0f;
        } else {
            unit = null;
            divisor = 0.0f;
        }
        if (unit != null) {
            // String.format uses the default locale, so the decimal separator follows the device
            // language.
            formatted = String.format("%.2f %s", Float.valueOf(((float) bytes) / divisor), unit);
        } else {
            formatted = String.format("%.0f", Float.valueOf((float) bytes));
        }
        return formatted;
    }

    /**
     * Stops one tunnel, picked in this order: an active OpenVPN service, else UDP, else the
     * injector with its SSH link, else V2Ray; any exception is swallowed.
     */
    public static void stopVpn() {
        try {
            if (openVpnService == null || !openVpnService.isActive()) {
                if (UDPService.isRunning) {
                    if (udpService != null) {
                        udpService.stopAll();
                    }
                } else if (InjectorService.running) {
                    if (sshService != null) {
                        sshService.onDisconnect();
                    }
                    if (injectorService != null) {
                        injectorService.stop();
                    }
                } else {
                    // The V2Ray service is only held softly; if the reference was cleared, nothing
                    // is stopped.
                    SoftReference softReference = V2RayState.vpnRef;
                    if (softReference != null) {
                        V2RayVpnRef v2RayVpnRef = (V2RayVpnRef) softReference.get();
                        if (v2RayVpnRef != null) {
                            ((V2RayVpnService) v2RayVpnRef).stop(true);
                        }
                    }
                }
            } else {
                openVpnService.onDisconnect();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The layout must contain R.id.adView; the banner uses AdConfig.bannerUnitId, and its request
     * is sent right after initialize is called.
     */
    public final void loadBannerAd() {
        MobileAds.initialize(this, new AdsInitListener());
        RelativeLayout relativeLayout = findViewById(R.id.adView);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AdConfig.bannerUnitId);
        relativeLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * The reward amount and type are not read; every earned reward gets the same toast.
     */
    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        Toast.makeText(this, "Thanks for support \ud83d\udc96", Toast.LENGTH_SHORT).show();
    }
}
