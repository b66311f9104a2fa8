/*
 * Writes an IInterface into a Parcel as its binder, or writes a null binder when the value is
 * null.
 */
package app.binder;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
