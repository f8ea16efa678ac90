/* Stand-in for the tunnel library's traffic counters (com.technore.tunnel.udp.DataManager): bytes sent
   and received on the device since startConnected, read from android.net.TrafficStats. */
package com.technore.tunnel.udp;

import android.net.TrafficStats;

import java.util.Locale;

public class DataManager {
    private static final DataManager instance = new DataManager();
    private final DataTransferStats stats = new DataTransferStats();

    public static DataManager getStatisticData() {
        return instance;
    }

    public DataTransferStats getDataTransferStats() {
        return stats;
    }

    public static class DataTransferStats {
        private long startSent;
        private long startReceived;
        private long sent;
        private long received;
        private boolean connected;

        public synchronized void startConnected() {
            startSent = TrafficStats.getTotalTxBytes();
            startReceived = TrafficStats.getTotalRxBytes();
            sent = 0;
            received = 0;
            connected = true;
        }

        public synchronized void stop() {
            getTotalBytesSent();
            getTotalBytesReceived();
            connected = false;
        }

        public synchronized long getTotalBytesSent() {
            if (connected) {
                sent = Math.max(0, TrafficStats.getTotalTxBytes() - startSent);
            }
            return sent;
        }

        public synchronized long getTotalBytesReceived() {
            if (connected) {
                received = Math.max(0, TrafficStats.getTotalRxBytes() - startReceived);
            }
            return received;
        }

        public String byteCountToDisplaySize(long bytes, boolean perSecond) {
            String suffix = perSecond ? "/s" : "";
            if (bytes < 1024) {
                return bytes + " B" + suffix;
            }
            int exp = (int) (Math.log(bytes) / Math.log(1024));
            return String.format(Locale.getDefault(), "%.2f %sB%s", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1), suffix);
        }
    }
}
