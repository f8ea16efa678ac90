/*
 * Clears the VPN log when its button is clicked, then sends message 1 to the handler held by
 * LogFragment's static state.
 */
package app.vpn.glue;

import android.view.View;

import com.telrizo.altaufikvpn.fragment.LogFragment;
import com.technore.tunnel.logger.VPNLog;

import logs.LogFragmentState;

public final class LogClearListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        LogFragmentState state = LogFragment.state;
        // Throws NullPointerException when the static state is null, before the log is cleared.
        state.getClass();
        VPNLog.clearLog();
        state.handler.sendEmptyMessage(1);
    }
}
