/*
 * Runs AdvertisingIdProxy against an in-process Binder under Robolectric, so every call goes
 * through real Parcels to onTransact and back. The service's answers fix what each call must
 * return: getId gets the string, getFlag gets true from the 1 written, and exchangeFlag gets the
 * inverse of the flag it sends.
 */
package ads.identifier.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {

    /** The service side: checks the token, then answers codes 1, 2 and 6. */
    static class Service extends Binder {
        boolean received;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws if the request does not begin with this interface token, so a proxy that
            // writes another token fails the test.
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("id-42");
            } else if (code == 6) {
                reply.writeInt(1);
            } else if (code == 2) {
                // For example, exchangeFlag(true) should send 1, set received, and get back 0,
                // which reads as false.
                received = data.readInt() != 0;
                reply.writeInt(received ? 0 : 1);
            } else {
                return false;
            }
            return true;
        }
    }

    @Test
    public void callsReachTheServiceAndReadItsAnswers() throws Exception {
        Service service = new Service();
        AdvertisingIdProxy proxy = new AdvertisingIdProxy(service);

        assertEquals("id-42", proxy.getId());
        assertTrue(proxy.getFlag());
        assertFalse(proxy.exchangeFlag(true));
        assertTrue(service.received);
        assertTrue(proxy.exchangeFlag(false));
        assertFalse(service.received);
        assertEquals(service, proxy.asBinder());
    }
}
