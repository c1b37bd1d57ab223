/*
 * Event that carries a file operation (path, destination, user and recursive flag) to
 * AuthenticationHandler handlers and collects their answer. complete runs the handlers through
 * iterateHandlers. A handler answers with setResult (account, optional group, item) or with
 * setError, and both mark the event handled. After the run, a stored error is thrown; an event
 * nobody handled raises a CommandException; otherwise the event itself is returned so the caller
 * can read the result getters.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class FileOperationEvent extends Event
{
    /**
     * Path and destination are required to be non-null, while user may be null.
     */
    private final String path;
    private final String destination;
    private final String user;
    private final boolean recursive;
    /**
     * Result fields stay null until setResult runs; error stays null until setError runs.
     */
    private Account account;
    private Group group;
    private FileSystem item;
    private CommandException error;
    private static final String[] literals =
        {
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
        };

    public FileOperationEvent(EventContext context,
                              String path,
                              String destination,
                              String user,
                              boolean recursive)
    {
        super(context);

        Assert.notNull(path);
        this.path = path;

        Assert.notNull(destination);
        this.destination = destination;

        this.user = user;
        this.recursive = recursive;
    }

    public FileOperationEvent(EventContext context,
                              String path,
                              String destination,
                              String user)
    {
        // The four-argument form always asks for a recursive operation.
        this(context, path, destination, user, true);
    }

    public String getPath()
    {
        return path;
    }

    public String getDestination()
    {
        return destination;
    }

    public String getUser()
    {
        return user;
    }

    public boolean isRecursive()
    {
        return recursive;
    }

    public Account getAccount()
    {
        return account;
    }

    public Group getGroup()
    {
        return group;
    }

    public FileSystem getItem()
    {
        return item;
    }

    /**
     * Account and item must be non-null, but group may be null. The event is marked handled only
     * after the fields are stored.
     */
    public void setResult(Account account, Group group, FileSystem item)
    {
        Assert.notNull(account);
        this.account = account;
        this.group = group;
        Assert.notNull(item);
        this.item = item;
        setHandled();
    }

    /**
     * Recording an error also marks the event handled, so complete does not report it as
     * unhandled.
     */
    public void setError(CommandException error)
    {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public FileOperationEvent complete()
            throws CommandException
    {
        // The error check comes before the handled check. If a handler called both setResult and
        // setError, complete throws the error.
        iterateHandlers();

        if(null != error)
            throw error;
        else if(!isHandled())
            throw new CommandException(literals[9]);

        return this;
    }

    @Override
    public String toString()
    {
        // The pieces are used in the order 6, 2, 5, 1, 3, 0, 8, 4, 7 rather than by index, so
        // changing an entry means finding its position in this chain.
        return literals[6] + path + '\'' +
                literals[2] + destination + '\'' +
                literals[5] + user + '\'' +
                literals[1] + recursive +
                literals[3] + account +
                literals[0] + group +
                literals[8] + item +
                literals[4] + error +
                literals[7] + super.toString();
    }

    /**
     * Every handler reached here is cast to AuthenticationHandler; any other handler type fails
     * with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((AuthenticationHandler)handler).onFileOperation(this);
    }

    /**
     * A one-character string has its char XORed with 60. Other lengths pass through.
     */
    private static char[] stringToChars(String str)
    {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 60;
        }
        return chars;
    }

    // XOR-decodes an embedded string literal
    private static String charsToString(char[] chars)
    {
        // The keys 116, 103, 57, 11 and 60 are applied by j % 5, so index 2 gets 57 and index 7
        // gets 57 as well.
        for(int j = 0, len = chars.length; j < len; ++j)
        {
            char c = chars[j];
            switch(j % 5)
            {
                case 0:
                    c ^= 116;
                    break;
                case 1:
                    c ^= 103;
                    break;
                case 2:
                    c ^= 57;
                    break;
                case 3:
                    c ^= 11;
                    break;
                default:
                    c ^= 60;
                    break;
            }
            chars[j] = c;
        }
        return new String(chars).intern();
    }
}
