/*
 * Callback for a text download, with start, result, cancel and error notifications.
 */
package tunnel;

public interface ResultCallback {
    void onResult(String result);

    void onStart();

    void onCancel();

    void onError();
}
