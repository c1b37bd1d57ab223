/*
 * Keeps a list of driver class names, stored one per line in a DataSource, in memory and serves it
 * to management sessions. The constructor reads the list and loads the classes, then binds to
 * DispatchEvent and DbDriversEvent. Each dispatched session gets get and set message handlers plus
 * the message assemblers. A set message strictly loads the new classes, persists them, swaps the
 * in-memory array and fires AlgorithmNamesEvent. A get message replies with the current array.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataSource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DbDriversService extends AbstractManagerHandler implements MessageHandler3, DbDriversEventHandler, GetDBDriversMsg.Handler, SetDBDriversMsg.Handler {

    private final DataSource dataSource;
    private static final String charset;
    private static final String[] messages;
    /**
     * Shared by every session and registered again on each dispatch in handle(DispatchEvent).
     */
    private static final ManagerMsgAssembler[] assemblers;

    static {
        messages = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
        };
        charset = decodeString(toXorChars(""));
        assemblers = new ManagerMsgAssembler[]{
            new GetDBDriversMsg.Assembler(),
            new DBDriversMsg.Assembler(),
            new SetDBDriversMsg.Assembler()
        };
    }

    /**
     * Replaced as a whole on a successful set, never changed in place. It is an empty array when
     * reading fails at startup.
     */
    private String[] drivers;

    public DbDriversService(EventContext context, DataSource dataSource) {
        super(context);
        Assert.notNull(dataSource);
        this.dataSource = dataSource;
        // Startup tolerates missing classes. Any read failure or other exception leaves an empty
        // list instead of aborting construction.
        try {
            drivers = readDrivers();
            loadDriverClasses(drivers, true);
        } catch (Exception ex) {
            logger.log(Level.WARNING, messages[0], ex);
            drivers = new String[0];
        }
        logger.log(Level.INFO, messages[1]);
        // drivers is assigned on both paths before these bindings, so handlers never see it null.
        this.context.bind(DispatchEvent.class, this);
        this.context.bind(DbDriversEvent.class, this);
    }

    /**
     * Runs for each dispatched session, wiring that session's get and set messages to this
     * service.
     */
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        session.bind(GetDBDriversMsg.class, this);
        session.bind(SetDBDriversMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    /**
     * Lets other components get the list through the event context, without a session.
     */
    public void notifyChange(DbDriversEvent event) {
        event.setValues(drivers);
    }

    public void handle(GetDBDriversMsg message) {
        new DBDriversMsg(message.getSession(), message.getId(), drivers).send();
        message.setHandled();
    }

    /**
     * synchronized so two set messages cannot interleave their write and swap.
     */
    public synchronized void handle(SetDBDriversMsg message) {
        String[] newDrivers = message.getDrivers();
        try {
            // Strict loading comes first. A missing class throws before anything is written, so
            // the file and the in-memory list stay unchanged.
            loadDriverClasses(newDrivers, false);
            writeDrivers(newDrivers);
            drivers = newDrivers;
            // Fired only after the write succeeded, so listeners see names that are already
            // persisted.
            new AlgorithmNamesEvent(context, drivers).fire();
            sendOk(message.getSession(), message.getId());
        } catch (Throwable th) {
            sendError(message.getSession(), message.getId(), messages[2], th);
        } finally {
            message.setHandled();
        }
    }

    /**
     * Names are separated by line breaks, with none after the last name, matching readDrivers. A
     * name containing a line break would read back as two names.
     */
    private void writeDrivers(String[] drivers) throws IOException {
        boolean b = AuditService.breakFlag;
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(dataSource.getOutputStream(), charset));
        try {
            for (int i = 0, len = drivers.length; i < len; i++) {
                if (i > 0) {
                    writer.newLine();
                }
                String name = drivers[i];
                writer.write(name);
                if (b) {
                    break;
                }
            }
        } finally {
            IOTools.close(writer);
        }
    }

    /**
     * Each line read becomes one driver name, kept in file order.
     */
    private String[] readDrivers() throws IOException {
        boolean b = AuditService.breakFlag;
        BufferedReader reader = new BufferedReader(new InputStreamReader(dataSource.getInputStream(), charset));
        List names = new ArrayList();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                names.add(line);
                if (b) {
                    break;
                }
            }
            return (String[]) names.toArray(new String[names.size()]);
        } finally {
            IOTools.close(reader);
        }
    }

    /**
     * With ignoreMissing true, a missing class is only logged and the later names are still tried.
     * With false, the first missing class is rethrown. Class.forName also runs each class's static
     * initialisation.
     */
    private void loadDriverClasses(String[] driverNames, boolean ignoreMissing) throws ClassNotFoundException {
        boolean b = AuditService.breakFlag;
        for (int i = 0; i < driverNames.length; i++) {
            String name = driverNames[i];
            try {
                Class.forName(name);
            } catch (ClassNotFoundException ex) {
                logger.log(Level.WARNING, messages[3], ex);
                if (!ignoreMissing) {
                    throw ex;
                }
            }
            if (b) {
                break;
            }
        }
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 25;
        }
        return chars;
    }

    // Applies the rotating XOR key and interns the result
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
