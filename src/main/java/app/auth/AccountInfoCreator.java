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
    public final Object createFromParcel(Parcel out) {
        int header = SafeParcelReader.validateObjectHeader(out);
        int version = 0;
        Account account = null;
        int sessionIndex = 0;
        GoogleSignInAccount signInAccount = null;

        while (out.dataPosition() < header) {
            int n = SafeParcelReader.readHeader(out);
            switch (SafeParcelReader.getFieldId(n)) {
                case 1:
                    version = SafeParcelReader.readInt(out, n);
                    break;
                case 2:
                    account = SafeParcelReader.readParcelable(out, n, Account.CREATOR);
                    break;
                case 3:
                    sessionIndex = SafeParcelReader.readInt(out, n);
                    break;
                case 4:
                    signInAccount = SafeParcelReader.readParcelable(out, n, GoogleSignInAccount.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(out, n);
                    break;
            }
        }
        SafeParcelReader.finishObjectHeader(out, header);
        return new AccountInfo(version, account, sessionIndex, signInAccount);
    }

    @Override
    public final Object[] newArray(int n) {
        return new AccountInfo[n];
    }
}
