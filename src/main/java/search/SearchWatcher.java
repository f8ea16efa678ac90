package search;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.recyclerview.widget.RecyclerView;

import adapters.ServerAdapter;
import apps.AppAdapter;
import com.telrizo.altaufikvpn.activities.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/** Search fields: kind 0 filters the exclude-apps picker by app name; kind 1 keeps the tweaks whose Name contains the text, ignoring case. */
public final class SearchWatcher implements TextWatcher {
    public final RecyclerView list;
    public final int kind;

    public SearchWatcher(RecyclerView list, int kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString().toLowerCase();
        if (kind == 0) {
            ((AppAdapter) list.getAdapter()).filter(text);
            return;
        }
        ArrayList<JSONObject> filtered = new ArrayList<>();
        for (JSONObject item : MainActivity.tweakItems) {
            if (item.optString("Name", "").toLowerCase().contains(text)) {
                filtered.add(item);
            }
        }
        ((ServerAdapter) list.getAdapter()).updateList(filtered);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
