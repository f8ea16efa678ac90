/*
 * Shows an error text passed in the launching intent, in a selectable, scrollable text view under
 * an app bar, with the whole layout built in code rather than from XML. The text is read once in
 * onCreate.
 */
package com.telrizo.altaufikvpn.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.telrizo.altaufikvpn.R;

public class ExceptionActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.CENTER;
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(rootParams);
        setContentView(rootLayout);
        // Wrapping the context with the toolbar theme overlay makes the app bar take its style
        // from that theme rather than from the activity theme.
        AppBarLayout toolbar = new AppBarLayout(MaterialThemeOverlay.wrap(this, null, R.attr.topBar, R.style.Theme_LogsTheme_Toolbar),
                null, R.attr.topBar);
        ScrollView scrollView = new ScrollView(this);
        TextView tv = new TextView(this);
        // Selectable text lets the user copy the error out of the screen.
        tv.setTextIsSelectable(true);
        // The padding values are raw pixels, so the spacing looks different on screens of
        // different density.
        tv.setPadding(25, 30, 25, 30);
        scrollView.addView(tv);
        rootLayout.addView(toolbar);
        rootLayout.addView(scrollView);
        // If the intent lacks this extra, err is null and the text view shows nothing.
        String err = getIntent().getStringExtra(new String(new byte[]{
                101, 114, 114, 111, 114
        }));
        tv.setText(err);
    }

}
