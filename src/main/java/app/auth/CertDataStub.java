/*
 * Server side of a binder interface that answers two transaction codes by calling the
 * CertDataInterface methods a subclass implements: code 1 replies with the wrapped certificate and
 * code 2 with the data size.
 */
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
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            ObjectWrapper wrappedCertificate = getWrappedCertificate();
            // The no-exception marker precedes the payload in each reply, so the caller reads the
            // status before the value.
            reply.writeNoException();
            ParcelUtils.writeStrongInterface(reply, wrappedCertificate);
            return true;
        } else if (code != 2) {
            return false;
        } else {
            int dataSize = getDataSize();
            reply.writeNoException();
            reply.writeInt(dataSize);
            return true;
        }
    }
}
