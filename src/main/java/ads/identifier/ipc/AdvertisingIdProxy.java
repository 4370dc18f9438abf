/*
 * Client-side binder proxy. Each method builds a request stamped with the fixed interface
 * descriptor and sends it under its own transaction code through the base class. It then reads one
 * value from the reply and recycles that reply itself.
 */
package ads.identifier.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends RemoteServiceProxy
        implements AdvertisingIdInterface {
    AdvertisingIdProxy(IBinder binder) {
        super(binder,
                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean getFlag() throws RemoteException {
        Parcel request = newRequestParcel();
        // Code 6 sends only the interface token, with no arguments after it.
        Parcel reply = transactAndRead(6, request);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean exchangeFlag(boolean flag)
            throws RemoteException {
        Parcel request = newRequestParcel();
        // The flag follows the interface token, so the remote side must read them in that order.
        ParcelHelper.writeBoolean(request, flag);
        Parcel reply = transactAndRead(2, request);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel request = newRequestParcel();
        Parcel reply = transactAndRead(1, request);
        String id = reply.readString();
        // The reply can be recycled here because the String already read out of it is a separate
        // immutable object.
        reply.recycle();
        return id;
    }
}
