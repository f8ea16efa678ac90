/*
 * Shows a list of maps as padded TextViews, one per map, each labelled with its FLAG string, first
 * letter upper-cased.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/** The country spinner: each entry shows its FLAG value; cache keeps the label made for each value. */
public final class CountryAdapter extends BaseAdapter {
    public HashMap<String, String> cache;
    public Context context;
    public ArrayList items;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(24, 24, 24, 24);
        // Each item must be a HashMap with a String under FLAG; a null value misses the cache and
        // then throws NullPointerException at isEmpty.
        String flag = (String) ((HashMap) items.get(position)).get("FLAG");
        String label = cache.get(flag);
        if (label == null) {
            // For example, "japan" becomes "Japan"; an empty string is kept as is, since
            // substring(0, 1) would throw on it.
            label = flag.isEmpty() ? flag : flag.substring(0, 1).toUpperCase() + flag.substring(1);
            cache.put(flag, label);
        }
        view.setText(label);
        return view;
    }
}
