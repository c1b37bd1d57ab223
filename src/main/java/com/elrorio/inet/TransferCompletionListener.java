/*
 * On completion, first dispatches a SilentEvent whose success flag is true only when no error
 * occurred, then sends exactly one reply code. Cancellation wins over an error and sends 426.
 * Otherwise an error sends 451, and success sends 226 when the data connection is closed or 250
 * when it is still open. Progress callbacks are ignored.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.SilentEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

/**
 * Fires a {@link SilentEvent} and sends the reply code to the session
 * once a file transfer has completed.
 */

public class TransferCompletionListener extends BaseEventHandler implements TransferListener
{
//region [Fields]

    private final Session session;
    private final Account account;
    private final VirtualFile target;
    private final CancellableTask transferControl;

//endregion [Fields]

//region [Constructor]

    public TransferCompletionListener(Session session, Account account, VirtualFile target, CancellableTask transferControl)
    {
        // All four collaborators are required; each is checked before it is stored.
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(target);
        this.target = target;
        Assert.notNull(transferControl);
        this.transferControl = transferControl;
    }

//endregion [Constructor]

//region [Methods]

    @Override
    public void transferCompleted(Transfer t, long bytes, Throwable error)
    {
        // The event is dispatched for every outcome, including cancellation, and always before any
        // reply is sent.
        new SilentEvent(session, account, target, error == null).dispatch();

        // Checked before error, so a canceled transfer that also failed still replies 426.
        if (transferControl.isCanceled())
        {
            sendMessage(session, 426);
        }
        else if (error != null)
        {
            sendMessage(session, 451);
        }
        else
        {
            int code = transferControl.isDataConnectionClosed() ? 226 : 250;
            sendMessage(session, code);
        }
    }

    /**
     * Progress updates are deliberately not acted on; only completion matters here.
     */
    @Override
    public void dataTransferred(Transfer t, long delta, long currentBytes)
    {
    }

//endregion [Methods]
}
