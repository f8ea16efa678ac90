/*
 * One picker row: label is shown and searched, and packageName is what gets saved.
 */
package apps;

import android.graphics.drawable.Drawable;

/**
 * One launcher app in the exclude-apps picker.
 */
public final class AppEntry {
    public String label;
    public String packageName;
    public Drawable icon;
}
