package v2ray;

/** What V2RayState.vpnRef holds: the running V2Ray VPN service. */
public interface V2RayVpnRef {
}
