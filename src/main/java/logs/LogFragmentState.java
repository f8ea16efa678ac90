package logs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.technore.tunnel.logger.VPNLog;

/**
 * Views of the log fragment and the handler that redraws them on the main thread: message 0 a
 * new line was logged, message 1 the log was cleared.
 */
public final class LogFragmentState implements VPNLog.LogListener, Handler.Callback, Runnable {
    public final ScrollView scrollView;
    public final TextView textView;
    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    public LogFragmentState(ScrollView scrollView, TextView textView) {
        this.scrollView = scrollView;
        this.textView = textView;
    }

    public final void show() {
        textView.setText(Html.fromHtml(String.join("<br>", VPNLog.getLogs())));
        scrollView.post(this);
    }

    @Override
    public final void run() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public final void newLog(String line) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            textView.setText("");
        } else {
            show();
        }
        return true;
    }
}
