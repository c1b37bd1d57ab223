/*
 * Imports a PGP key ring from a file into a KeystorePanel. actionPerformed shows a
 * KeyFilePasswordPanel in a StandardDialog and repeats until the user cancels or tryImport
 * succeeds. tryImport first parses the file as a secret key ring and re-encrypts it under
 * newPassphrase before storing it. If that fails for any reason other than a duplicate, it parses
 * the file again as a public key ring. Both importers refuse a ring whose first user ID the
 * KeystorePanel already holds.
 */
package com.elrorio.inet.mft.management.client.gui.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

// Referenced classes of package com.elrorio.inet.mft.management.client.gui.pgp:
//            KeystorePanel, DuplicateKeyException, KeyFilePasswordPanel

public class ImportPgpKeyAction extends ContextAction
{

    /**
     * The receiving panel is checked with Assert.notNull before it is kept, and the logger is
     * looked up under a name from the strings table.
     */
    public ImportPgpKeyAction(EventContext context, KeystorePanel keyRings)
    {
        super(context, strings[5], strings[6]);
        Assert.notNull(keyRings);
        this.keyRings = keyRings;
        log = Logger.getLogger(strings[4]);
    }

    public void actionPerformed(ActionEvent e)
    {
        KeyFilePasswordPanel form;
        StandardDialog dialog;
        form = new KeyFilePasswordPanel(context);
        dialog = new StandardDialog(null, (new StringResource(context, strings[8])).toString(), form, context);
        // Keep asking until the user cancels or the key file is imported
        do
        {
            // A false result from confirm ends the action with nothing imported. A failed import
            // reopens the same dialog around the same form object, so the path and password
            // already entered are shown again.
            if(!dialog.confirm())
                return;
        } while(!tryImport(form.getFilePath(), form.getPassword()));
    }

    /**
     * Returns true only when one importer stored a ring. A DuplicateKeyException from either
     * attempt shows its message and stops without trying the other format. Any other failure of
     * the secret attempt falls through to the public attempt. If that also fails, both exceptions
     * are logged and a generic notification is shown.
     */
    private boolean tryImport(String filePath, char password[])
    {
        // Holds the failure of each attempt so both can be logged together once the second attempt
        // also fails.
        List exceptions = new ArrayList();
        try
        {
            importSecretKeyRing(filePath, password);
            return true;
        }
        catch(DuplicateKeyException ex)
        {
            showError(ex.getMessage());
            return false;
        }
        catch(Exception ex)
        {
            exceptions.add(ex);
            // Not a secret key ring, try it as a public key ring
            try
            {
                importPublicKeyRing(filePath);
                return true;
            }
            catch(DuplicateKeyException ex1)
            {
                showError(ex1.getMessage());
                return false;
            }
            catch(Exception ex1)
            {
                exceptions.add(ex1);
                logErrors(exceptions);
                (new Notification(context, strings[1], strings[2])).show();
                return false;
            }
        }
    }

    /**
     * Logs each collected exception at INFO level with the same message text. When
     * KeystorePanel.abortFlag is set, the loop returns after logging the first one.
     */
    private void logErrors(List exceptions)
    {
        boolean flag = KeystorePanel.abortFlag;
        for(int i = 0; i < exceptions.size(); i++)
        {
            Exception e = (Exception)exceptions.get(i);
            log.log(Level.INFO, strings[0], e);
            if(flag)
                return;
        }

    }

    /**
     * PGPUtil.getDecoderStream accepts both ASCII-armored and binary input. The store key is the
     * first user ID of the ring's master key.
     */
    private void importSecretKeyRing(String filePath, char password[])
        throws Exception
    {
        InputStream in = null;
        try
        {
            in = PGPUtil.getDecoderStream(new FileInputStream(filePath));
            PGPSecretKeyRing secretKeyRing = new PGPSecretKeyRing(in);
            // A ring without user IDs makes next() throw NoSuchElementException, which tryImport
            // handles like a parse failure.
            String userId = (String)secretKeyRing.getSecretKey().getPublicKey().getUserIDs().next();
            if(keyRings.hasKey(userId))
                throw new DuplicateKeyException(userId, null);
            // Re-encrypts the ring from the user's password to newPassphrase, using symmetric
            // algorithm id 4 and a fresh SecureRandom; the last argument names the security
            // provider. A wrong password makes this throw, so tryImport then tries the file as a
            // public key ring.
            PGPSecretKeyRing newSkr = PGPSecretKeyRing.copyWithNewPassword(secretKeyRing, password, newPassphrase, 4, new SecureRandom(), strings[3]);
            keyRings.addSecretKey(userId, newSkr);
        }
        finally
        {
            // Runs on every path, including when parsing or the duplicate check throws, so the
            // file is not left open.
            IOTools.close(in);
        }
    }

    /**
     * Reads the file the same way as importSecretKeyRing, but stores the ring as parsed with no
     * password handling. A file that is neither kind of ring makes the PGPPublicKeyRing
     * constructor throw.
     */
    private void importPublicKeyRing(String filePath)
        throws Exception
    {
        InputStream in = null;
        try
        {
            in = PGPUtil.getDecoderStream(new FileInputStream(filePath));
            PGPPublicKeyRing publicKeyRing = new PGPPublicKeyRing(in);
            String userId = (String)publicKeyRing.getPublicKey().getUserIDs().next();
            if(keyRings.hasKey(userId))
                throw new DuplicateKeyException(userId, null);
            keyRings.addPublicKey(userId, publicKeyRing);
        }
        finally
        {
            IOTools.close(in);
        }
    }

    /**
     * Used only for duplicates; the exception message is shown as the details of the notification.
     */
    private void showError(String details)
    {
        (new Notification(context, strings[1], strings[7])).show(details);
    }

    /**
     * XORs each character in place with one of five values chosen by its position modulo 5, then
     * interns the result. The passed array is modified.
     */
    private static String decodeChars(char chArr[])
    {
        int length = chArr.length;
        for(int i = 0; length > i; i++)
            chArr[i] = (char)(chArr[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 103 : 124 : 85 : 51 : 36));

        return (new String(chArr)).intern();
    }

    /**
     * A one-character input is XORed first with the value used for position 4 and then again in
     * decodeChars. Longer inputs pass through unchanged.
     */
    private static char[] toCharBuffer(String s)
    {
        char chs[] = s.toCharArray();
        if(chs.length == 1)
            chs[0] = (char)(chs[0] ^ 103);
        return chs;
    }

    /**
     * Receives imported rings and is also queried for user IDs already present.
     */
    private final KeystorePanel keyRings;
    private final Logger log;
    private static final String strings[] = {
        decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer("")), decodeChars(toCharBuffer(""))
    };
    /**
     * Every imported secret key ring is stored under this passphrase. It is built once in the
     * static block below.
     */
    private static final char newPassphrase[];

    static
    {
        newPassphrase = decodeChars(toCharBuffer("")).toCharArray();
    }
}
