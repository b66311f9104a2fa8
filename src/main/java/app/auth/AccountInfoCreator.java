/*
 * Rebuilds an AccountInfo from a parcel written by AccountInfo.writeToParcel. It validates the
 * object header, then reads tagged fields in a loop until the read position reaches the value the
 * header check returned, dispatching on each field id; fields absent from the parcel keep their
 * defaults of 0 or null.
 */
package app.auth;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.parcel.SafeParcelReader;

/**
 * Implementation of {@link Parcelable.Creator} for {@link AccountInfo}.
 */
public final class AccountInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int header = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        Account account = null;
        int sessionIndex = 0;
        GoogleSignInAccount signInAccount = null;

        // The switch on the field id, not the field's position, decides where each value goes, so
        // fields may arrive in any order.
        while (in.dataPosition() < header) {
            int n = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(n)) {
                case 1:
                    version = SafeParcelReader.readInt(in, n);
                    break;
                case 2:
                    account = SafeParcelReader.readParcelable(in, n, Account.CREATOR);
                    break;
                case 3:
                    sessionIndex = SafeParcelReader.readInt(in, n);
                    break;
                case 4:
                    signInAccount = SafeParcelReader.readParcelable(in, n, GoogleSignInAccount.CREATOR);
                    break;
                default:
                    // Skipping rather than failing lets a parcel that carries extra ids still be
                    // read.
                    SafeParcelReader.skipUnknownField(in, n);
                    break;
            }
        }
        SafeParcelReader.finishObjectHeader(in, header);
        return new AccountInfo(version, account, sessionIndex, signInAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountInfo[size];
    }
}
