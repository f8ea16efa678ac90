/*
 * End-icon delegate that sets up a password toggle on a TextInputLayout. setUp installs the icon,
 * its description and its click handler, registers listeners on the layout, and masks the text for
 * certain input types. isPasswordTransformed reports whether the text is currently masked.
 */
package app.textinput;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class PasswordToggleDelegate extends EndIconDelegate {
    public final PasswordToggleWatcher passwordWatcher;
    public final EndIconChangeListener endIconChangeListener;
    public final EditTextAttachListener editTextWatcher;

    public PasswordToggleDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
        this.passwordWatcher = new PasswordToggleWatcher(this, 1);
        this.endIconChangeListener = new EndIconChangeListener(this, 2);
        this.editTextWatcher = new EditTextAttachListener(this, 2);
    }

    @Override
    public final void setUp() {
        TextInputLayout textInputLayout = this.layout;
        int res = 2131230890;
        int contentDescriptionRes = 2131689686;

        textInputLayout.setEndIconDrawable(e.b_2.c(this.context, res));
        textInputLayout.setEndIconContentDescription(textInputLayout.getResources().getText(contentDescriptionRes));
        textInputLayout.setEndIconOnClickListener(new d.a_2(this, 9));

        textInputLayout.f0.add(this.endIconChangeListener);
        if (textInputLayout.f != null) {
            // Registering only covers later changes, so calling the listener at once handles a
            // layout whose f is already set.
            this.endIconChangeListener.a(textInputLayout);
        }

        textInputLayout.j0.add(this.editTextWatcher);

        // Hide the text initially when the field has one of the password input types
        EditText editText = textInputLayout.getEditText();
        // The whole input type is compared for equality, so a value that combines one of these
        // with other bits does not match and the text stays unmasked.
        if (editText != null && (
                editText.getInputType() == 16 ||
                editText.getInputType() == 128 ||
                editText.getInputType() == 144 ||
                editText.getInputType() == 224
        )) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public static boolean isPasswordTransformed(PasswordToggleDelegate delegate) {
        EditText passwordEditText = delegate.layout.getEditText();
        // Returns false when the layout has no EditText, and otherwise true only while
        // PasswordTransformationMethod is applied.
        return passwordEditText != null && passwordEditText.getTransformationMethod() instanceof PasswordTransformationMethod;
    }

}
