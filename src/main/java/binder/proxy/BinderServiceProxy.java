/*
 * Base binder proxy that holds the remote binder and descriptor. Subclasses get a token-stamped
 * request from newRequestParcel and send it through transactAndRead, which consumes the request
 * and hands back the reply.
 */
package binder.proxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderServiceProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected BinderServiceProxy(IBinder binder, String interfaceDescriptor) {
        remote = binder;
        descriptor = interfaceDescriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * The request is recycled in all cases. On success the caller owns the reply and must recycle
     * it. On any RuntimeException or RemoteException the reply is recycled here before rethrowing.
     */
    protected final Parcel transactAndRead(int id, Parcel dataIn) throws RemoteException {
        Parcel dataOut = Parcel.obtain();
        try {
            remote.transact(id, dataIn, dataOut, 0);
            dataOut.readException();
            return dataOut;
        } catch (RuntimeException | RemoteException e) {
            dataOut.recycle();
            throw e;
        } finally {
            dataIn.recycle();
        }
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

}
