/*
 * Binds a list of JSON entries to item_server rows, drawing each entry's Flag with the loader
 * isServer chooses and showing its Name. A row's Holder passes a tap to listener with the entry at
 * its current adapter position, and updateList replaces the whole list and rebinds every row.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.activities.MainActivity;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The server (isServer) or tweak list of the pickers; the chosen entry is marked, a tap goes to listener. */
public final class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(JSONObject item);
    }

    public static final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ServerAdapter adapter;
        public final ImageView flag;
        public final TextView name;

        public Holder(ServerAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            flag = view.findViewById(R.id.item_flag);
            name = view.findViewById(R.id.item_name);
            // The row view itself is the click target, so a tap anywhere on the row counts.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (adapter.listener != null) {
                adapter.listener.onItemClick(adapter.items.get(getAdapterPosition()));
            }
        }
    }

    public final MainActivity activity;
    public final JSONObject selected;
    /**
     * True loads server flags, false loads tweak flags, for every row.
     */
    public final boolean isServer;
    public List<JSONObject> items;
    public OnItemClickListener listener;

    public ServerAdapter(MainActivity activity, JSONObject selected, boolean isServer, ArrayList items) {
        this.activity = activity;
        this.selected = selected;
        this.isServer = isServer;
        this.items = items;
    }

    public void updateList(List<JSONObject> list) {
        items = list;
        // The given list is used as is, not copied, and every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(this, LayoutInflater.from(activity).inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        JSONObject item = items.get(position);
        // The fixed default name is used for an entry without a Flag key.
        String flag = item.optString("Flag", "telrizo");
        if (isServer) {
            AppUtils.loadServerFlag(activity, holder.flag, flag);
        } else {
            AppUtils.loadTweakFlag(activity, holder.flag, flag);
        }
        holder.name.setText(item.optString("Name", ""));
        // Compared by reference, so only that exact object is marked; an equal entry from another
        // list is not.
        holder.itemView.setSelected(item == selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
