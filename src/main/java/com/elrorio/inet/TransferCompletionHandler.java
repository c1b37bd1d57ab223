/*
 * Follows one Transfer for a fixed session, account and target file. Each dataTransferred call
 * first dispatches a QuotaChangeEvent with the chunk size, then a FileReadRequest at the seek
 * position. A PermissionException from that request becomes a SecurityException. transferCompleted
 * picks a reply code from the task state and any error, sends it on the session, and dispatches an
 * IndexEvent with the final length and whether there was no error.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.EnabledEvent;
import com.elrorio.inet.vfs.FileReadRequest;
import com.elrorio.inet.vfs.IndexEvent;
import com.elrorio.inet.vfs.QuotaChangeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TransferCompletionHandler
        extends BaseEventHandler
        implements TransferListener
{
    private final Session connection;
    private final Account account;
    private final VirtualFile target;
    private final CancellableTask task;
    private final Logger logger;
    private static final String[] literals =
        {
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
        };

    public TransferCompletionHandler(Session connection,
                                     Account account,
                                     VirtualFile target,
                                     CancellableTask task)
    {
        Assert.notNull(connection);
        this.connection = connection;

        Assert.notNull(account);
        this.account = account;

        Assert.notNull(target);
        this.target = target;

        Assert.notNull(task);
        this.task = task;

        // The logger name comes from literals[0], which was built at class load.
        this.logger = Logger.getLogger(literals[0]);
    }

    public void dataTransferred(Transfer transfer,
                                long size,
                                long seek)
    {
        // The quota event goes out before the permission check, so it is dispatched even for a
        // chunk whose read request then fails.
        new QuotaChangeEvent(connection, account, target, size, true).dispatch();
        checkReadPermission(seek);
    }

    public void transferCompleted(Transfer transfer,
                                  long length,
                                  Throwable error)
    {
        // 250 is the default. Cancellation is checked first, then an error, then a closed
        // connection. A canceled transfer with an error gets 426 and the error is not logged; a
        // closed connection with no cancel and no error gets 226.
        int code = 250;
        if(task.isCanceled())
        {
            // An EnabledEvent is dispatched only on the canceled path.
            new EnabledEvent(connection, account, target).dispatch();
            code = 426;
        }
        else if(null != error)
        {
            logger.log(Level.WARNING, literals[1], error);
            code = 451;
        }
        else if(task.isConnectionClosed())
        {
            code = 226;
        }
        sendMessage(connection, code);
        // Dispatched on every path. The flag depends only on error, so a canceled transfer without
        // an error still reports true.
        new IndexEvent(connection, account, target, length, error == null).dispatch();
    }

    private void checkReadPermission(long restartAt)
    {
        try
        {
            new FileReadRequest(connection, account, target, restartAt).dispatch();
        }
        catch(PermissionException e)
        {
            // The new SecurityException carries neither message nor cause. Because it is
            // unchecked, it leaves dataTransferred without a throws clause.
            throw new SecurityException();
        }
    }

    /**
     * A one-character string has its char XORed with 28. Other lengths are unchanged.
     */
    private static char[] stringToChars(String str)
    {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 28;
        }
        return chars;
    }

    // XOR-decodes an embedded string literal
    private static String charsToString(char[] chars)
    {
        // Keys 121, 119, 47, 122 and 28 are picked by j % 5; index 3 gets 122 and index 13 gets
        // 122 too.
        for(int j = 0, len = chars.length; j < len; ++j)
        {
            char c = chars[j];
            switch(j % 5)
            {
                case 0:
                    c ^= 121;
                    break;
                case 1:
                    c ^= 119;
                    break;
                case 2:
                    c ^= 47;
                    break;
                case 3:
                    c ^= 122;
                    break;
                default:
                    c ^= 28;
                    break;
            }
            chars[j] = c;
        }
        return new String(chars).intern();
    }
}
