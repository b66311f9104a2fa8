/*
 * Reads what SafeParcelWriter lays out. validateObjectHeader gives the end position, and each
 * field is then read with readHeader followed by one read method or skipUnknownField.
 * finishObjectHeader checks that the position landed exactly on that end. Each read method first
 * consumes the field's length int, so it must directly follow readHeader.
 */
package app.parcel;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads what {@link SafeParcelWriter} writes. readHeader answers a field's id; each read then
 * takes the field's length, and a field of length 0 is a written null.
 */
public final class SafeParcelReader {

    private SafeParcelReader() {
    }

    /**
     * Reads the object header and answers the position where the object ends.
     */
    public static int validateObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        if (header != SafeParcelWriter.OBJECT_HEADER) {
            throw new BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int size = parcel.readInt();
        int start = parcel.dataPosition();
        int end = start + size;
        // Example: with start 8, size 40 and dataSize 44, end is 48 and the object is rejected.
        if (size < 0 || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header;
    }

    public static int readInt(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt();
    }

    public static String readString(Parcel parcel, int header) {
        int size = parcel.readInt();
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        // Jumping to start + size lands on the next field header as the writer measured it,
        // whatever readString itself consumed.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = parcel.readInt();
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        // Same repositioning as readString, so a creator that reads more or less than was written
        // cannot shift the next field.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void finishObjectHeader(Parcel parcel, int end) {
        // Any position other than end throws, whether bytes were left unread or the reads went
        // past it.
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }
}
