// Stand-in for the Play in-app review library's error code descriptions.
package errors;

import java.util.HashMap;

public final class ReviewErrorCodes {
    public static final HashMap<Integer, String> descriptions = new HashMap<>();
    public static final HashMap<Integer, String> anchors = new HashMap<>();

    static {
        descriptions.put(-1, "The Play Store app is either not installed or not the official version.");
        anchors.put(-1, "ERROR_PLAY_STORE_NOT_FOUND");
    }
}
