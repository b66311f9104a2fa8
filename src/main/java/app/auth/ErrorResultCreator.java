/*
 * Reads an ErrorResult back from a parcel written by ErrorResult.writeToParcel. After validating
 * the header it loops over tagged fields until the read position reaches the value the header
 * check returned, taking id 1 as the status code and id 2 as the message and skipping any other
 * id. A missing field leaves the code at 0 or the message null.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.SafeParcelReader;

/**
 * Implementation of {@link Parcelable.Creator} for {@link ErrorResult}.
 */
public final class ErrorResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int header = SafeParcelReader.validateObjectHeader(in);
        int statusCode = 0;
        String errorMessage = null;
        while (in.dataPosition() < header) {
            int n = SafeParcelReader.readHeader(in);
            int id = SafeParcelReader.getFieldId(n);
            switch (id) {
                case 1:
                    statusCode = SafeParcelReader.readInt(in, n);
                    break;
                case 2:
                    errorMessage = SafeParcelReader.readString(in, n);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, n);
                    break;
            }
        }

        SafeParcelReader.finishObjectHeader(in, header);
        return new ErrorResult(statusCode, errorMessage);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ErrorResult[size];
    }
}
