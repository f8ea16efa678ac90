// Moved aside verbatim from app/vpn/glue/SettingsCheckListener.java (PLAN.md §2.2): the ChipGroup
// branch of the merged listener. Nothing in the program creates a SettingsCheckListener on a
// ChipGroup. Not compiled.
package app.vpn.glue;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.ChipGroup;

/**
 * Handles a chip's checked change for the ChipGroup held in target, keeping m in step with the
 * checked chips.
 */
public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The switch has only a default branch, so every value behaves the same.
     */
    public final int kind;
    /**
     * Declared as KeyEvent.Callback and cast to ChipGroup on each change, so any other view type
     * throws ClassCastException there.
     */
    public final KeyEvent.Callback target;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        KeyEvent.Callback callback = this.target;
        switch (i) {
            default:
                ChipGroup chipGroup = (ChipGroup) callback;
                // While n is set, check changes are ignored entirely.
                if (!chipGroup.n) {
                    // With nothing checked and j set, the changed button is checked again and kept
                    // in m, so unchecking the last button does not leave the group empty.
                    if (chipGroup.getCheckedChipIds().isEmpty() && chipGroup.j) {
                        chipGroup.c(compoundButton.getId(), true);
                        chipGroup.m = compoundButton.getId();
                        return;
                    }
                    int id = compoundButton.getId();
                    if (z) {
                        // m is compared with -1 and button ids; when i is set, the previously
                        // recorded button is unchecked before a records the new id.
                        int i2 = chipGroup.m;
                        // For example, with m = 5, i set and chip 7 checked, chip 5 is unchecked
                        // and 7 is then passed to a; with i clear, chip 5 stays checked.
                        if (!(i2 == -1 || i2 == id || !chipGroup.i)) {
                            chipGroup.c(i2, false);
                        }
                        ChipGroup.a(chipGroup, id);
                        return;
                    }
                    // Unchecking a button clears the record only if it is the one held in m.
                    if (chipGroup.m == id) {
                        ChipGroup.a(chipGroup, -1);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
