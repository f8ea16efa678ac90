// Stand-in for the MMKV key-value store library: the app only initializes it, so this names the
// folder it would use and keeps nothing.
package com.tencent.mmkv;

import android.content.Context;

public class MMKV {
    public static String rootDir;

    /**
     * Unlike MMKV, this loads no native library.
     */
    public static String initialize(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return rootDir;
    }
}
