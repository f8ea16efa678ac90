/*
 * A compound input view. It inflates a layout holding a hint label and an EditText into this
 * FrameLayout. The text, edit hint, single-line and input-type calls go to the EditText, while
 * setHint writes to the separate label.
 */
package com.telrizo.altaufikvpn.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrizo.altaufikvpn.R;

public class CustomEditText extends FrameLayout {

    public final TextView hintView;
    public final EditText editText;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout root's own layout parameters are ignored, so the view is
        // added with default FrameLayout parameters.
        View view = inflater.inflate(R.layout.edittext_custom, null);
        hintView = view.findViewById(R.id.textHint);
        editText = view.findViewById(R.id.editText);
        addView(view);
    }

    public void setHint(CharSequence hint) {
        // Making the label visible here means any hint set through this call shows, whatever
        // visibility the layout gave it.
        hintView.setVisibility(VISIBLE);
        hintView.setText(hint);
    }

    public void setEditTextHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public CharSequence getText() {
        // Returns the EditText's live Editable, so later edits show through a reference kept by
        // the caller.
        return editText.getText();
    }

    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

}
