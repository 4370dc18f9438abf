/*
 * Base class for binder proxies that keeps the remote binder and its interface descriptor. A
 * subclass calls newRequestParcel to get a token-stamped request, fills in the arguments, and
 * passes it to transactAndRead, which consumes the request. The subclass then reads the reply and
 * recycles it.
 */
package ads.identifier.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteServiceProxy
        implements IInterface {
    private final IBinder remote;

    private final String descriptor;

    protected RemoteServiceProxy(IBinder binder, String interfaceDescriptor) {
        remote = binder;
        descriptor = interfaceDescriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /**
     * The request is recycled in every case, so callers must not touch it afterwards. On success
     * the caller owns the reply and must recycle it. A RuntimeException, including one rebuilt
     * from the reply by readException, recycles the reply before rethrowing.
     */
    protected final Parcel transactAndRead(int code, Parcel request)
            throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            this.remote.transact(code, request, result, 0);
            result.readException();
            return result;
        } catch (RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }
}
