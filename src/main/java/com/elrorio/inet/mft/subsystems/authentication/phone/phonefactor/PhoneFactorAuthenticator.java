/*
 * Checks phone authentication for account requests through PFAuth. start binds this object to
 * AccountRequest events once, guarded by a BooleanLock, and stop unbinds it and drops the context;
 * repeated calls to either do nothing. For each request whose account uses phone authentication,
 * handleEvent passes the login and the phone code, number and extension to PFAuth. It marks the
 * request handled on success and records an error on it otherwise.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.managedtransfer.AccountRequest;
import com.elrorio.inet.managedtransfer.ReportEventHandler;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.managedtransfer.ValidationException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.phonefactor.pfsdk.PFAuth;
import net.phonefactor.pfsdk.PFAuthResult;

public class PhoneFactorAuthenticator implements Startable, ReportEventHandler {
    private final PFAuth auth;
    /**
     * start proceeds only when testAndSet(true) returns false, and stop only when
     * testAndSet(false) returns true. This keeps binding and unbinding paired.
     */
    private final BooleanLock lock;
    private final Logger logger;
    /**
     * Non-null only between a start that binds and the matching stop.
     */
    private EventContext context;

    /**
     * strings[4] names the logger and strings[3] is the constructor's log text. strings[1] and
     * strings[2] are the error messages for null and other failures, and strings[0] is returned by
     * toString.
     */
    private static final String[] strings = {
            toStrXor(toChars("")),
            toStrXor(toChars("")),
            toStrXor(toChars("")),
            toStrXor(toChars("")),
            toStrXor(toChars(""))
    };

    public PhoneFactorAuthenticator(PFAuth pfAuth) {
        Assert.notNull(pfAuth);
        auth = pfAuth;
        lock = new BooleanLock(false);
        logger = Logger.getLogger(strings[4]);
        logger.log(Level.INFO, strings[3]);
    }

    public void start(EventContext context) throws ValidationException {
        Assert.notNull(context);
        if (!lock.testAndSet(true)) {
            this.context = context;
            this.context.bind(AccountRequest.class, this);
        }
    }

    public void stop() {
        if (!lock.testAndSet(false)) {
            return;
        }
        // Uses the context saved by start, so the unbind targets the same binding.
        context.unbind(AccountRequest.class, this);
        context = null;
    }

    /**
     * Synchronized, so one instance performs only one authentication at a time.
     */
    public synchronized void handleEvent(AccountRequest accountRequest) {
        // A null account throws here, outside the try, so the exception reaches the caller.
        Account account = accountRequest.getAccount();
        // Requests without phone authentication are left alone, neither handled nor given an
        // error.
        if (!account.isUsePhoneAuthentication()) {
            return;
        }

        try {
            Phone phone = account.getPhone();
            PFAuthResult result = auth.authenticate(account.getLogin(), phone.getCode(), phone.getNumber(), phone.getExtension(), null);
            // A result that is not authenticated becomes an AuthFailureException, which the
            // general catch records as an error.
            if (!result.getAuthenticated()) throw new AuthFailureException(result, null);
            accountRequest.setHandled();
        } catch (NullPointerException e) {
            logger.log(Level.INFO, strings[1], e);
            accountRequest.setError(strings[1], e);
        } catch (Exception e) {
            logger.log(Level.INFO, strings[2], e);
            accountRequest.setError(strings[2], e);
        }
    }

    @Override
    public String toString() {
        return strings[0];
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\017';
        }
        return chars;
    }

    // Second step: position-keyed XOR, result is interned.
    private static String toStrXor(char[] decodedChars) {
        for (int i = 0, end = decodedChars.length; i < end; i++) {
            switch (i % 5) {
                case 0:
                    decodedChars[i] ^= '7';
                    break;
                case 1:
                    decodedChars[i] ^= '@';
                    break;
                case 2:
                    decodedChars[i] ^= '=';
                    break;
                case 3:
                    decodedChars[i] ^= 'd';
                    break;
                default:
                    decodedChars[i] ^= '\017';
                    break;
            }
        }
        return new String(decodedChars).intern();
    }
}
