package ads.identifier.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface. Any call can fail with RemoteException.
 */
public abstract interface AdvertisingIdInterface extends IInterface
{
  public abstract boolean exchangeFlag(boolean flag)
    throws RemoteException;

  public abstract boolean getFlag()
    throws RemoteException;

  public abstract String getId()
    throws RemoteException;
}
