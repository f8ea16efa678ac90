/*
 * Single-method callback handed the AlertDialogBuilder of the dialog whose action fired.
 */
package actions;

import ui.AlertDialogBuilder;

/** The positive button of the app's dialog. */
public interface DialogActionListener {
    void onDialogAction(AlertDialogBuilder alertDialogBuilder);
}
