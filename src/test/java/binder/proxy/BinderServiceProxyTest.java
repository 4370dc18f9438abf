/*
 * Tests BinderServiceProxy through a small subclass and an in-process Binder, with one call that
 * succeeds and one that the service rejects. The tests check the value returned, that asBinder is
 * the service, and that every parcel used ends up recycled, seen as a dataSize of 0.
 */
package binder.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderServiceProxyTest {

    static final String TOKEN = "test.IEcho";

    /** Answers code 3 with the int it got plus one; any other code with an exception. */
    static class Service extends Binder {
        Parcel lastReply;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Stored before the token check, so the reply of a failing call can be inspected
            // afterwards.
            lastReply = reply;
            data.enforceInterface(TOKEN);
            if (code != 3) {
                // writeException puts the exception into the reply, so the calling side should
                // rethrow an IllegalArgumentException with the same message.
                reply.writeException(new IllegalArgumentException("code " + code));
                return true;
            }
            int value = data.readInt();
            reply.writeNoException();
            reply.writeInt(value + 1);
            return true;
        }
    }

    /** A proxy as a caller would write one on the base class. */
    static class EchoProxy extends BinderServiceProxy {
        Parcel lastRequest;

        EchoProxy(Service service) {
            super(service, TOKEN);
        }

        int echo(int code, int value) throws RemoteException {
            lastRequest = newRequestParcel();
            lastRequest.writeInt(value);
            // Here transactAndRead is expected to return a reply that is readable past its
            // exception header and to recycle the request itself; echo then owns the reply and
            // recycles it.
            Parcel reply = transactAndRead(code, lastRequest);
            int result = reply.readInt();
            reply.recycle();
            return result;
        }
    }

    @Test
    public void transactsAndRecyclesTheRequest() throws Exception {
        Service service = new Service();
        EchoProxy proxy = new EchoProxy(service);

        // 7 is sent under code 3 and comes back as 8.
        assertEquals(8, proxy.echo(3, 7));
        assertSame(service, proxy.asBinder());
        // A recycled parcel has given up its data.
        assertEquals(0, proxy.lastRequest.dataSize());
    }

    @Test
    public void aRemoteErrorIsThrownAndBothParcelsAreRecycled() throws Exception {
        Service service = new Service();
        EchoProxy proxy = new EchoProxy(service);
        try {
            // Code 4 makes the service write an exception, so echo never reaches readInt.
            proxy.echo(4, 7);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("code 4", expected.getMessage());
        }
        assertEquals(0, proxy.lastRequest.dataSize());
        assertEquals(0, service.lastReply.dataSize());
    }
}
