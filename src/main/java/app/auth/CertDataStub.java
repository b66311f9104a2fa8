package app.auth;

import android.os.Parcel;

import app.binder.BinderBase;
import app.binder.ParcelUtils;
import app.wrap.ObjectWrapper;

public abstract class CertDataStub extends BinderBase implements CertDataInterface {

    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i == 1) {
            ObjectWrapper wrappedCertificate = getWrappedCertificate();
            parcel2.writeNoException();
            ParcelUtils.writeStrongInterface(parcel2, wrappedCertificate);
            return true;
        } else if (i != 2) {
            return false;
        } else {
            int dataSize = getDataSize();
            parcel2.writeNoException();
            parcel2.writeInt(dataSize);
            return true;
        }
    }
}
