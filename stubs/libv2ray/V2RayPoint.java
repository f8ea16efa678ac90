/* Stand-in for the V2Ray engine (libv2ray.V2RayPoint): takes its config, runLoop reports connected
   through VPNLog and sets isRunning, stopLoop reports disconnected; no engine here, so it moves no
   traffic. */
package libv2ray;

import com.technore.tunnel.logger.VPNLog;
import com.telrizo.altaufikvpn.R;

public class V2RayPoint {
    private volatile boolean isRunning;
    private String configureFileContent = "";

    public boolean getIsRunning() {
        return isRunning;
    }

    public void setConfigureFileContent(String content) {
        configureFileContent = content;
    }

    public void runLoop(boolean preferIPv6) throws Exception {
        // Only a null or empty config fails here; the V2Ray core also rejects an invalid one.
        if (configureFileContent == null || configureFileContent.isEmpty()) {
            throw new Exception("no config");
        }
        isRunning = true;
        VPNLog.logInfo("V2Ray core started");
        VPNLog.setState(R.string.state_connected);
    }

    public void stopLoop() {
        isRunning = false;
        VPNLog.setState(R.string.state_disconnected);
    }
}
