package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.Session;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import sun.misc.Unsafe;

import java.lang.reflect.Field;
import java.net.Socket;

/** Sessions and hidden constants for the tests of the management messages. */
class TestSessions {

    /** A session whose connection is never used. */
    static Session session() {
        return new ConnectionContext(new CommonEventContext(), new SocketConnection(new Socket()), false);
    }

    /** Hands a static final field of the code a value of the test's own. */
    static void setStatic(Field field, Object value) throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe unsafe = (Unsafe) f.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
    }
}
