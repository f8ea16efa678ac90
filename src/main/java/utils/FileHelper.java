package utils;

import java.io.File;

public final class FileHelper {

    public static boolean makeExecutable(File file) {
        return file.setExecutable(true, false);
    }
}
