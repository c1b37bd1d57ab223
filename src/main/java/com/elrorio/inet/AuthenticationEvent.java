package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.security.PublicKey;

/**
 * Asks the authentication services whether a user may sign in with a public key; the one that
 * accepts it hands over the user's account, group and file system.
 */
public class AuthenticationEvent extends Event
{
    /**
     * Handler of {@link AuthenticationEvent} events.
     */
    private final String user;
    /**
     * The result fields stay null until a handler accepts the key or sets an error.
     */
    private final PublicKey publicKey;
    private Account account;
    private Group group;
    private FileSystem item;
    private CommandException error;

    /**
     * Neither user nor key may be null.
     */
    public AuthenticationEvent(EventContext context, String user, PublicKey publicKey)
    {
        super(context);
        Assert.notNull(user);
        Assert.notNull(publicKey);
        this.user = user;
        this.publicKey = publicKey;
    }

    public String getLoginName()
    {
        return user;
    }

    public PublicKey getPublicKey()
    {
        return publicKey;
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
     * The account and file system are required, but the group may be null. Setting a result marks
     * the event handled.
     */
    public void setResult(Account account, Group group, FileSystem item)
    {
        Assert.notNull(account);
        Assert.notNull(item);
        this.account = account;
        this.group = group;
        this.item = item;
        setHandled();
    }

    /**
     * This also marks the event handled, so verify must check the error before the handled flag.
     */
    public void setError(CommandException error)
    {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * Asks the handlers.
     *
     * @return this event, with the user's account
     * @throws CommandException if a handler refused the key or none accepted it
     */
    public AuthenticationEvent verify() throws CommandException
    {
        iterateHandlers();
        // Checked first because setError also sets the handled flag; otherwise a refusal would
        // pass as success.
        if (error != null)
        {
            throw error;
        }
        if (!isHandled())
        {
            // No handler answered, so the sign-in fails with the user name as the message.
            throw new CommandException(user);
        }
        return this;
    }

    /**
     * Every handler of this event must be an Authenticator, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((Authenticator) handler).handleAuthentication(this);
    }
}
