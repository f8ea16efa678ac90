/*
 * Accessibility delegate that, after the platform's default setup, fills a TextInputLayout's node
 * with its EditText text, hint, placeholder, max length and error, all read from the layout at
 * call time.
 */
package app.textinput;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.telrizo.altaufikvpn.R;

public class TextInputAccessibilityDelegate extends L.c_2 {

    public final TextInputLayout layout;

    public TextInputAccessibilityDelegate(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void d(View host, M.f_2 info) {
        View.AccessibilityDelegate superDelegate = this.a;
        AccessibilityNodeInfo nodeInfo = info.a;
        superDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);

        EditText editText = layout.getEditText();
        CharSequence editTextHint = editText != null ? editText.getText() : null;
        CharSequence hint = layout.getHint();
        CharSequence error = layout.getError();
        CharSequence placeholderText = layout.getPlaceholderText();
        int counterMaxLength = layout.getCounterMaxLength();
        CharSequence counterOverflowDescription = layout.getCounterOverflowDescription();

        boolean hasText = !TextUtils.isEmpty(editTextHint);
        boolean hasHint = !TextUtils.isEmpty(hint);
        boolean showingHint = !layout.G0;
        boolean hasError = !TextUtils.isEmpty(error);
        boolean searchForCharCountView = hasError || !TextUtils.isEmpty(counterOverflowDescription);

        String hintString = hasHint ? hint.toString() : "";

        // The EditText's text wins. Otherwise the hint is given, then given again with the
        // placeholder appended when !layout.G0; for example, hint Email and placeholder optional
        // give "Email, optional". Otherwise the placeholder is given alone.
        if (hasText) {
            info.i(editTextHint);
        } else if (!TextUtils.isEmpty(hintString)) {
            info.i(hintString);
            if (showingHint && placeholderText != null) {
                info.i(hintString + ", " + placeholderText);
            }
        } else if (placeholderText != null) {
            info.i(placeholderText);
        }

        if (!TextUtils.isEmpty(hintString)) {
            if (Build.VERSION.SDK_INT >= 26) {
                if (Build.VERSION.SDK_INT >= 26) {
                    nodeInfo.setHintText(hintString);
                } else {
                    nodeInfo.getExtras().putCharSequence(
                        "androidx.view.accessibility.AccessibilityNodeInfoCompat.HINT_TEXT_KEY", hintString);
                }
            } else {
                // Below API 26 the hint is folded into the text; for example, text bob and hint
                // User give "bob, User".
                String text = (hasText ? editTextHint + ", " : "") + hintString;
                info.i(text);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                nodeInfo.setShowingHintText(!hasText);
            } else {
                info.f(4, !hasText);
            }
        }

        // The max length is reported only when the text length equals the counter maximum, for
        // example 10 for 10 of 10 characters, and -1 otherwise, including when there is no text.
        if (editTextHint == null || editTextHint.length() != counterMaxLength) {
            counterMaxLength = -1;
        }
        nodeInfo.setMaxTextLength(counterMaxLength);

        if (searchForCharCountView) {
            // Error text takes priority over the counter overflow description.
            nodeInfo.setError(hasError ? error : counterOverflowDescription);
        }

        if (editText != null) {
            // The EditText is marked as labeling the helper text view id.
            editText.setLabelFor(R.id.textinput_helper_text);
        }
    }
}
