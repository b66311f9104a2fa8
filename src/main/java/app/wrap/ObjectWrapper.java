package app.wrap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Wraps one object so that it can be handed on as an interface through a Binder.
 */
public final class ObjectWrapper<T> extends Binder implements IInterface {
    private final T wrapped;

    public ObjectWrapper(T wrapped) {
        this.wrapped = wrapped;
    }

    public T unwrap() {
        return wrapped;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
