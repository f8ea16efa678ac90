package v2ray;

import com.technore.tunnel.udp.DataManager;

import java.lang.ref.SoftReference;

import libv2ray.V2RayPoint;

/** The V2Ray engine point (there from the start), the running service and its traffic counters. */
public final class V2RayState {
    public static final V2RayPoint point = new V2RayPoint();
    public static SoftReference<V2RayVpnRef> vpnRef;
    public static DataManager.DataTransferStats transferStats;
}
