/*
 * Pairs a status code with a message, compares and hashes them as a value, prints them as
 * code:message, and writes them into a safe parcel as fields 1 and 2, which ErrorResultCreator
 * reads back.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractSafeParcelable;
import app.parcel.SafeParcelWriter;

public class ErrorResult extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ErrorResult> CREATOR = new ErrorResultCreator();

    private final int statusCode;
    private final String statusMessage;

    public ErrorResult(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ErrorResult) {
            ErrorResult r = (ErrorResult) o;
            // The message is compared null-safely, so two results with the same code and null
            // messages are equal.
            return r.statusCode == statusCode
                    && ObjectUtils.equal(r.statusMessage, statusMessage);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing only the code stays consistent with equals, since equal results always share a
        // code; results differing only in message collide.
        return statusCode;
    }

    @Override
    public String toString() {
        // 12 fits the longest int, 11 characters, plus the colon; a null message prints as null,
        // so code 404 with a null message gives 404:null.
        StringBuilder stringBuilder = new StringBuilder(12 + String.valueOf(statusMessage).length());
        stringBuilder.append(statusCode);
        stringBuilder.append(":");
        stringBuilder.append(statusMessage);
        return stringBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, statusCode);
        SafeParcelWriter.writeString(parcel, 2, statusMessage, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
