package app.parcel;

import android.os.Parcelable;

/**
 * A Parcelable written field by field with {@link SafeParcelWriter} and read back with
 * {@link SafeParcelReader}.
 */
public abstract class AbstractSafeParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
