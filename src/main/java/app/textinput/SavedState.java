/*
 * Parcelable state for a text input layout that holds error, hint, helper and placeholder text
 * plus the end-icon checked flag, on top of the superclass state.
 */
package app.textinput;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class SavedState extends Q.c_2 {
    public static final Parcelable.Creator<SavedState> CREATOR = new Q.b_2(12);
    public CharSequence error;
    public boolean endIconChecked;
    public CharSequence hint;
    public CharSequence helperText;
    public CharSequence placeholderText;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the superclass part;
     * changing one order without the other misreads every later field.
     */
    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        Parcelable.Creator<CharSequence> creator = TextUtils.CHAR_SEQUENCE_CREATOR;
        this.error = creator.createFromParcel(parcel);
        // The flag travels as an int, 1 for true and 0 for false.
        this.endIconChecked = parcel.readInt() == 1;
        this.hint = creator.createFromParcel(parcel);
        this.helperText = creator.createFromParcel(parcel);
        this.placeholderText = creator.createFromParcel(parcel);
    }

    /**
     * endIconChecked is left out of this text.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("TextInputLayout.SavedState{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" error=");
        sb.append(this.error);
        sb.append(" hint=");
        sb.append(this.hint);
        sb.append(" helperText=");
        sb.append(this.helperText);
        sb.append(" placeholderText=");
        sb.append(this.placeholderText);
        sb.append("}");
        return sb.toString();
    }

    public final void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        TextUtils.writeToParcel(this.error, parcel, n);
        parcel.writeInt(this.endIconChecked ? 1 : 0);
        TextUtils.writeToParcel(this.hint, parcel, n);
        TextUtils.writeToParcel(this.helperText, parcel, n);
        TextUtils.writeToParcel(this.placeholderText, parcel, n);
    }

    /**
     * Wraps a superclass state only, so the text fields stay null and the flag false until they
     * are set.
     */
    public SavedState(Parcelable parcelable) {
        super(parcelable);
    }

}
