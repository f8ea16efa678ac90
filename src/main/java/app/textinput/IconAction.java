/*
 * Runnable that runs one deferred step on a TextInputLayout, picked by an action code fixed at
 * construction.
 */
package app.textinput;

import com.google.android.material.textfield.TextInputLayout;

public final class IconAction implements Runnable {
    public final int action;
    public final TextInputLayout layout;

    public IconAction(TextInputLayout textInputLayout, int action) {
        this.action = action;
        this.layout = textInputLayout;
    }

    @Override
    public final void run() {
        // Code 0 clicks layout.i0 and jumps its drawables to their current state, while every
        // other code requests layout on layout.f.
        switch (this.action) {
            case 0:
                this.layout.i0.performClick();
                this.layout.i0.jumpDrawablesToCurrentState();
                break;
            default:
                this.layout.f.requestLayout();
                break;
        }
    }

}
