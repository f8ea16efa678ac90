package com.telrizo.altaufikvpn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.technore.tunnel.logger.VPNLog;

import logs.LogFragmentState;

/**
 * The log screen's list: shows the VPNLog lines and follows new ones while it is shown.
 */
public class LogFragment extends Fragment {
    public static LogFragmentState state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        TextView textView = new TextView(inflater.getContext());
        textView.setId(android.R.id.text1);
        scrollView.addView(textView);
        state = new LogFragmentState(scrollView, textView);
        state.show();
        VPNLog.addLogListener(state);
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        VPNLog.removeLogListener(state);
        super.onDestroyView();
    }
}
