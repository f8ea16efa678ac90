// Stand-in for the Play in-app review library's logger: writes to android.util.Log.
package logging;

import android.util.Log;

public final class PlayLogger {
    public final String tag;

    public PlayLogger(String tag) {
        this.tag = tag;
    }

    public static void log(String tag, String format, Object[] args) {
        Log.e("PlayCore", tag + " : " + String.format(format, args));
    }

    public void info(String format, Object... args) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", tag + " : " + String.format(format, args));
        }
    }
}
