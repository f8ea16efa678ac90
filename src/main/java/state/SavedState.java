/*
 * Parcelable state that writes a Bundle after whatever BaseState writes, and the parcel
 * constructor reads it back in that same order, so both sides must stay aligned.
 */
package state;

import savedstate.BaseState;

import savedstate.SavedStateCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends BaseState
{
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(11);

    public Bundle bundle;

    public SavedState(Parcel parcel, ClassLoader classloader)
    {
        super(parcel, classloader);
        bundle = parcel.readBundle(classloader);
    }

    /**
     * Leaves bundle null until a caller assigns it.
     */
    public SavedState(Parcelable parcelable)
    {
        super(parcelable);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        parcel.writeBundle(bundle);
    }
}
