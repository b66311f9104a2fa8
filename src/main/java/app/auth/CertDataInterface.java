/*
 * Binder interface exposing a data size and a wrapped certificate object.
 */
package app.auth;

import android.os.IInterface;

import app.wrap.ObjectWrapper;

public interface CertDataInterface extends IInterface {
    int getDataSize();
    ObjectWrapper getWrappedCertificate();
}
