/*
 * Declares binder calls that return an identifier string and a boolean flag, each able to throw
 * RemoteException.
 */
package ads.identifier.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface
{
  public boolean exchangeFlag(boolean flag)
    throws RemoteException;

  public boolean getFlag()
    throws RemoteException;

  public String getId()
    throws RemoteException;
}
