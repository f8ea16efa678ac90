package utils;

import java.io.File;

public final class FileHelper {

    /** Marks the extracted helper executable and ends any helper still running from an earlier start. */
    public static boolean makeExecutable(File file) throws Exception {
        boolean executable = file.setExecutable(true, false);
        Runtime.getRuntime().exec(new String[]{"pkill", "-f", file.getName()}).waitFor();
        return executable;
    }
}
