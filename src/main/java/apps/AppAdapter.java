/*
 * Backs the exclude-apps RecyclerView. The constructor loads the saved selection, filter narrows
 * the shown rows from the picker's full app list, and each checkbox change writes the whole
 * selection back. The selection is one set shared by all rows, so filtering keeps the ticks on
 * rows that are hidden.
 */
package apps;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.telrizoApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import ui.ConnectionTimer;

/**
 * Rows of the exclude-apps picker. A checked row adds its package to exclude_apps_list (packages
 * joined by commas), which the UDP and OpenVPN starts hand on.
 */
public final class AppAdapter extends RecyclerView.Adapter<AppAdapter.Holder> {
    public final ConnectionTimer picker;
    public List<AppEntry> items;
    /**
     * Insertion-ordered, so the saved string keeps the order in which packages were first ticked;
     * because it is a set, ticking a package twice stores one entry.
     */
    public final LinkedHashSet<String> selected = new LinkedHashSet<>();

    public AppAdapter(ConnectionTimer picker, List<AppEntry> items) {
        this.picker = picker;
        this.items = items;
        String saved = telrizoApplication.prefs.getString("exclude_apps_list", "");
        // An empty saved string is skipped, because splitting it would give one empty entry.
        if (!saved.isEmpty()) {
            selected.addAll(Arrays.asList(saved.split(",")));
        }
    }

    public final void filter(String query) {
        List<AppEntry> found = new ArrayList<>();
        // Always filters the picker's full list rather than the current rows, so widening a query
        // brings rows back; the cast assumes that list holds AppEntry values.
        for (AppEntry entry : (List<AppEntry>) picker.apps) {
            // Case-insensitive substring match on the label, so an empty query matches every app.
            if (entry.label.toLowerCase().contains(query.toLowerCase())) {
                found.add(entry);
            }
        }
        items = found;
        notifyDataSetChanged();
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        AppEntry entry = items.get(position);
        holder.icon.setImageDrawable(entry.icon);
        holder.label.setText(entry.label);
        // For a recycled view, setChecked below fires the listener; clearing entry first stops it
        // from saving the previous row's package.
        holder.entry = null;
        holder.check.setChecked(selected.contains(entry.packageName));
        holder.entry = entry;
    }

    public final void setChecked(String packageName, boolean checked) {
        if (checked) {
            selected.add(packageName);
        } else {
            selected.remove(packageName);
        }
        SharedPreferences.Editor edit = telrizoApplication.prefs.edit();
        // The whole set is rewritten on every change; unticking the last package stores an empty
        // string.
        edit.putString("exclude_apps_list", String.join(",", selected));
        edit.commit();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final class Holder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        public final ImageView icon;
        public final TextView label;
        public final CheckBox check;
        public AppEntry entry;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            label = view.findViewById(R.id.app_label);
            check = view.findViewById(R.id.app_check);
            check.setOnCheckedChangeListener(this);
        }

        @Override
        public final void onCheckedChanged(CompoundButton button, boolean checked) {
            // null while a row is being bound, so showing a state saves nothing
            if (entry != null) {
                setChecked(entry.packageName, checked);
            }
        }
    }
}
