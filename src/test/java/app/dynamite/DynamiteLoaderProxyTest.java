/*
 * Checks that the Dynamite loader proxies send each call over a Binder with the expected
 * transaction code and argument layout. A local Binder plays the loader: it reads the parcel in
 * the order the proxy is expected to write it, then replies with a wrapped string naming the code
 * and every argument it read. Each assertion compares that echo. The V1 proxy is driven through
 * four calls and the V2 proxy through two, all with the same wrapped context.
 */
package app.dynamite;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamiteLoaderProxyTest {
    /** A loader that reads each call as the code says it is written and answers with what it read. */
    static Binder loader(String descriptor) {
        // The reply follows the usual AIDL layout, an exception header and then the result binder,
        // and the proxy must read them back in that order.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(descriptor);
                Object context = ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                String answer = code + " " + context + " " + data.readString();
                // Code 7 carries a boolean and a long, and the boolean arrives as an int, so true
                // reads back as 1 and the echo is "7 ctx mod 1 99".
                answer += code == 7 ? " " + data.readInt() + " " + data.readLong() : " " + data.readInt();
                // Code 8, and every call on a descriptor ending in V2, ends with one more wrapped
                // object, which is echoed last as "extra".
                if (code == 8 || descriptor.endsWith("V2")) {
                    answer += " " + ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                }
                reply.writeNoException();
                reply.writeStrongBinder(ObjectWrapper.wrap(answer).asBinder());
                return true;
            }
        };
    }

    @Test
    public void callsGoThroughTheBinderWithTheirCodes() throws Exception {
        DynamiteLoaderProxy v1 = new DynamiteLoaderProxy(loader("com.google.android.gms.dynamite.IDynamiteLoader"));
        IObjectWrapper context = ObjectWrapper.wrap("ctx");
        assertEquals("2 ctx mod 3", ObjectWrapper.unwrap(v1.createModuleContext(context, "mod", 3)));
        assertEquals("4 ctx mod 3", ObjectWrapper.unwrap(v1.loadModuleLocal(context, "mod", 3)));
        assertEquals("8 ctx mod 3 extra", ObjectWrapper.unwrap(v1.loadModuleWithLocal(context, "mod", 3, ObjectWrapper.wrap("extra"))));
        assertEquals("7 ctx mod 1 99", ObjectWrapper.unwrap(v1.loadModuleWithTimestamp(context, "mod", true, 99L)));

        DynamiteLoaderV2Proxy v2 = new DynamiteLoaderV2Proxy(loader("com.google.android.gms.dynamite.IDynamiteLoaderV2"));
        assertEquals("2 ctx mod 3 extra", ObjectWrapper.unwrap(v2.createModuleContextV2(context, "mod", 3, ObjectWrapper.wrap("extra"))));
        assertEquals("3 ctx mod 3 extra", ObjectWrapper.unwrap(v2.loadModuleLocalV2(context, "mod", 3, ObjectWrapper.wrap("extra"))));
    }
}
