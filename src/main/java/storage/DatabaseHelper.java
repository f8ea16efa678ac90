package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the free config (row 1) and the VIP config (row 2). A config whose "VIP" field is true is
 * the VIP one.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE configs (id INTEGER PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Text that is not a JSON object is not saved. */
    public void saveConfig(String json) {
        int id;
        try {
            id = new JSONObject(json).optBoolean("VIP", false) ? 2 : 1;
        } catch (JSONException e) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("data", json);
        getWritableDatabase().insertWithOnConflict("configs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getConfig() {
        return read(1);
    }

    public String getVipConfig() {
        return read(2);
    }

    /** An empty string when that config was never saved. */
    public String read(int id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM configs WHERE id = ?", new String[]{String.valueOf(id)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }
}
