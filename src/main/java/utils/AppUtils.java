package utils;

import android.content.Context;
import android.widget.ImageView;

import com.telrizo.altaufikvpn.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class AppUtils {

    /** The text of res/raw/{name}. */
    public static String readRawText(Context context, String name) throws IOException {
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public static int randomIndex(int size, Random random) {
        return random.nextInt(size);
    }

    public static void loadServerFlag(Context context, ImageView view, String flag) {
        loadFlag(context, view, flag);
    }

    public static void loadTweakFlag(Context context, ImageView view, String flag) {
        loadFlag(context, view, flag);
    }

    /** Shows drawable flag_{name}, or the app icon where there is no such flag. */
    public static void loadFlag(Context context, ImageView view, String flag) {
        int id = context.getResources().getIdentifier("flag_" + flag.toLowerCase(), "drawable", context.getPackageName());
        view.setImageResource(id != 0 ? id : R.drawable.icon);
    }
}
