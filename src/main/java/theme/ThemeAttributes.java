/*
 * Reads three theme attributes and the screen density once, at construction, into final fields.
 */
package theme;

import android.content.Context;
import android.util.TypedValue;

import util.AppUtils;

public final class ThemeAttributes {
    public final boolean enabled;
    public final int colorPrimary;
    public final int colorAccent;
    public final float density;

    public ThemeAttributes(Context context) {
        TypedValue enabledValue = AppUtils.resolveAttribute(context, 2130968881);
        // enabled is true only when the attribute resolves to a boolean type with nonzero data;
        // anything else counts as false.
        enabled = enabledValue != null && enabledValue.type == TypedValue.TYPE_INT_BOOLEAN && enabledValue.data != 0;

        TypedValue primaryValue = AppUtils.resolveAttribute(context, 2130968880);
        // Colour attributes that do not resolve fall back to 0.
        colorPrimary = primaryValue != null ? primaryValue.data : 0;

        TypedValue accentValue = AppUtils.resolveAttribute(context, 2130968785);
        colorAccent = accentValue != null ? accentValue.data : 0;

        density = context.getResources().getDisplayMetrics().density;
    }
}
