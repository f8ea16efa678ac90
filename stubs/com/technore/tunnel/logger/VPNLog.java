/* Stand-in for the tunnel library's log and state bus (com.technore.tunnel.logger.VPNLog): keeps the
   log lines, tells the log listeners of each new line and the state listener of each state. */
package com.technore.tunnel.logger;

import android.app.ActivityThread;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class VPNLog {
    public interface StateListener {
        void updateState(int state);
    }

    public interface LogListener {
        void newLog(String line);
    }

    private static final ArrayList<String> logs = new ArrayList<>();
    private static final ArrayList<LogListener> logListeners = new ArrayList<>();
    private static StateListener stateListener;

    public static synchronized void logInfo(String line) {
        logs.add(line);
        for (LogListener listener : new ArrayList<>(logListeners)) {
            listener.newLog(line);
        }
    }

    public static void logInfo(int resId) {
        Application app = ActivityThread.currentApplication();
        logInfo(app != null ? app.getString(resId) : String.valueOf(resId));
    }

    public static synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public static synchronized void clearLog() {
        logs.clear();
    }

    public static synchronized void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static synchronized void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    public static void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public static void setState(int newState) {
        StateListener listener = stateListener;
        if (listener != null) {
            listener.updateState(newState);
        }
    }
}
