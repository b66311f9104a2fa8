/*
 * Holds an Android account, a session index and a Google sign-in account, and writes them into a
 * safe parcel as fields tagged 1 to 4, which AccountInfoCreator reads back by the same ids. The
 * version travels as field 1, so a reader keeps whatever version the writer used.
 */
package app.auth;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.parcel.AbstractSafeParcelable;
import app.parcel.SafeParcelWriter;

public class AccountInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AccountInfo> CREATOR = new AccountInfoCreator();
    private final int version;
    private final Account account;
    private final int sessionIndex;
    private final GoogleSignInAccount signInAccount;

    /**
     * Used by the creator so a version read from a parcel is kept rather than reset to 2.
     */
    AccountInfo(int version, Account account, int sessionIndex, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.sessionIndex = sessionIndex;
        this.signInAccount = signInAccount;
    }

    /**
     * Objects built in this process always carry version 2.
     */
    public AccountInfo(Account account, int sessionIndex, GoogleSignInAccount signInAccount) {
        this(2, account, sessionIndex, signInAccount);
    }

    public Account getAccount() {
        return account;
    }

    public int getSessionIndex() {
        return sessionIndex;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The returned position must be handed to finishObjectHeader after the last field, and the
        // ids written here must match the cases in AccountInfoCreator.
        int beginHeader = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, version);
        SafeParcelWriter.writeParcelable(out, 2, getAccount(), flags, false);
        SafeParcelWriter.writeInt(out, 3, getSessionIndex());
        SafeParcelWriter.writeParcelable(out, 4, getSignInAccount(), flags, false);
        SafeParcelWriter.finishObjectHeader(out, beginHeader);
    }
}
