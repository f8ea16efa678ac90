package com.telrizo.altaufikvpn.activities;

import L.F;
import L.q_2;
import L.w_2;

import Z0.f_2;
import Z0.i_2;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrizo.altaufikvpn.R;

import d.j_2;

import i1.y_2;

import java.util.WeakHashMap;

import o1.g_2;

import r1.a_2;

/**
 * Builds its whole view in code rather than from a layout. It then shows the text passed in the
 * intent extra as selectable text, so it can be copied.
 */
public class ExceptionActivity extends j_2 {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.gravity = android.view.Gravity.CENTER;
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(rootParams);
        setContentView(rootLayout);
        f_2 toolbar = new f_2(a_2.a(this, null, R.attr.topBar, R.style.Theme_LogsTheme_Toolbar),
                null, R.attr.topBar);
        toolbar.b = -1;
        toolbar.c = -1;
        toolbar.d = -1;
        toolbar.h = 0;
        Context toolbarContext = toolbar.getContext();
        toolbar.setOrientation(LinearLayout.VERTICAL);
        int sdkInt = Build.VERSION.SDK_INT;
        toolbar.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        Context animatorContext = toolbar.getContext();
        // The try/finally recycles the array even when loading the state-list animator throws.
        TypedArray typedArray = y_2.d(animatorContext, null, i_2.a, R.attr.topBar,
                R.style.Theme_LogsTheme_Toolbar);
        try {
            if (typedArray.hasValue(0)) {
                toolbar.setStateListAnimator(AnimatorInflater.loadStateListAnimator(animatorContext,
                        typedArray.getResourceId(0, 0)));
            }
        } finally {
            typedArray.recycle();
        }
        // The indexes 0 to 7 read below are positions in the attribute array passed here.
        // Reordering that array shifts every one of them.
        TypedArray styledAttrs = y_2.d(toolbarContext, null, X0.a_2.a, R.attr.topBar,
                R.style.Theme_LogsTheme_Toolbar);
        Drawable background = styledAttrs.getDrawable(0);
        WeakHashMap viewTags = F.a;
        q_2.q(toolbar, background);
        // A plain color background is replaced with a new drawable built from the same color, so
        // the visible color is kept.
        if (toolbar.getBackground() instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) toolbar.getBackground();
            g_2 materialShapeDrawable = new g_2();
            materialShapeDrawable.j(ColorStateList.valueOf(colorDrawable.getColor()));
            materialShapeDrawable.h(toolbarContext);
            q_2.q(toolbar, materialShapeDrawable);
        }
        // Optional attributes are applied only when the style sets them, leaving the view's own
        // defaults otherwise.
        if (styledAttrs.hasValue(4)) {
            toolbar.c(styledAttrs.getBoolean(4, false), false, false);
        }
        if (styledAttrs.hasValue(3)) {
            i_2.a(toolbar, styledAttrs.getDimensionPixelSize(3, 0));
        }
        // setKeyboardNavigationCluster exists only from API 26, so both reads sit behind this
        // guard.
        if (sdkInt >= 26) {
            if (styledAttrs.hasValue(2)) {
                toolbar.setKeyboardNavigationCluster(styledAttrs.getBoolean(2, false));
            }
            if (styledAttrs.hasValue(1)) {
                toolbar.setTouchscreenBlocksFocus(styledAttrs.getBoolean(1, false));
            }
        }
        // Unlike the reads above, these apply even when the attribute is absent, using false and
        // -1 as defaults.
        toolbar.l = styledAttrs.getBoolean(5, false);
        toolbar.m = styledAttrs.getResourceId(6, -1);
        toolbar.setStatusBarForeground(styledAttrs.getDrawable(7));
        styledAttrs.recycle();
        w_2.u(toolbar, new z0.f_2(toolbar));
        ScrollView scrollView = new ScrollView(this);
        TextView tv = new TextView(this);
        tv.setTextIsSelectable(true);
        // Padding is in raw pixels, not dp, so it shrinks visually on denser screens.
        tv.setPadding(25, 30, 25, 30);
        scrollView.addView(tv);
        // The toolbar is added first so it sits above the scrolling text in the vertical layout.
        rootLayout.addView(toolbar);
        rootLayout.addView(scrollView);
        // A missing extra gives null, and setText(null) shows empty text rather than failing.
        String err = getIntent().getStringExtra(new String(new byte[]{
                101, 114, 114, 111, 114
        }));
        tv.setText(err);
    }

}
