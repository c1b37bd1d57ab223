/*
 * Enforces a domain's password rules through event handlers, recording each violation as an error
 * on the event instead of throwing. Credential-check events run the composition checks and then,
 * when the event carries an account, the reuse check. Password-check events run the composition
 * checks only when non-compliant logins are denied, then test expiry. Time events are counted, and
 * on the first and every 1440th one a daemon thread runs a pass that emails notices to accounts
 * whose passwords expire soon. All settings are copied from the policy in the constructor, which
 * also binds the handlers to the event bus.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.managedtransfer.AccountPolicy;
import com.elrorio.inet.managedtransfer.CredentialCheckEvent;
import com.elrorio.inet.managedtransfer.ErrorCodeException;
import com.elrorio.inet.managedtransfer.PasswordCheckEvent;
import com.elrorio.inet.managedtransfer.PasswordRequirementsError;
import com.elrorio.inet.managedtransfer.RecordEventHandler;
import com.elrorio.inet.managedtransfer.ServiceErrorEvent;
import com.elrorio.inet.managedtransfer.TransferEventHandler;
import com.elrorio.inet.managedtransfer.TransferException;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ValueEvent;
import com.elrorio.inet.mft.datastore.AccountListEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class PasswordPolicyService extends AbstractDomainService implements CurrentTimeListener, TransferEventHandler, RecordEventHandler {

    /**
     * Message fragments and option keys, filled once in the static block and read by index in the
     * log calls and in sendExpiryNotice.
     */
    private static final String[] strings;
    static {
        String[] decoded = new String[15];
        // The five static finals declared below are assigned here by simple name, which Java
        // allows before their declarations; each must be assigned exactly once in this block.
        datePlaceholder = decodeString(toChars(""));
        bodyTemplate = decodeString(toChars(""));
        loginPlaceholder = decodeString(toChars(""));
        dateFormat = decodeString(toChars(""));
        subjectTemplate = decodeString(toChars(""));
        decoded[0] = decodeString(toChars(""));
        decoded[1] = decodeString(toChars(""));
        decoded[2] = decodeString(toChars(""));
        decoded[3] = decodeString(toChars(""));
        decoded[4] = decodeString(toChars(""));
        decoded[5] = decodeString(toChars(""));
        decoded[6] = decodeString(toChars(""));
        decoded[7] = decodeString(toChars(""));
        decoded[8] = decodeString(toChars(""));
        decoded[9] = decodeString(toChars(""));
        decoded[10] = decodeString(toChars(""));
        decoded[11] = decodeString(toChars(""));
        decoded[12] = decodeString(toChars(""));
        decoded[13] = decodeString(toChars(""));
        decoded[14] = decodeString(toChars(""));
        strings = decoded;
    }

    /**
     * Fallback subject, used when the ValueEvent lookup in sendExpiryNotice yields no value.
     */
    private final static String subjectTemplate;

    private final static String bodyTemplate;

    /**
     * Used as regular expressions by replaceAll on the notice body, so any regex metacharacters in
     * them take effect.
     */
    private final static String loginPlaceholder;

    private final static String datePlaceholder;

    /**
     * SimpleDateFormat pattern for the expiry date placed in the notice body.
     */
    private final static String dateFormat;

    /**
     * A null value disables the length rule.
     */
    private final Integer minPasswordLength;

    /**
     * Milliseconds, since sendExpiryNotice adds it to a Date's getTime; null disables both the
     * expiry check and the notice pass.
     */
    private final Long maxPasswordAge;

    private final Integer expirationNotificationDays;

    /**
     * A null value disables the reuse check; handleEvent only unboxes it after checkHistory has
     * thrown, which requires it to be non-null.
     */
    private final Integer equalPasswordsHistoryLength;

    private final boolean uppercaseRequired;

    private final boolean lowercaseRequired;

    private final boolean numericRequired;

    private final boolean nonAlphaNumericRequired;

    private final boolean nonCompliantLoginDenied;

    /**
     * Starts at -1, so the first time event brings it to 0 and starts a pass at once; after that
     * it reaches 0 again every 1440 events.
     */
    private long lastCheckCounter;

    public PasswordPolicyService(Domain domain, PasswordPolicy passwordPolicy) {
        super(domain);
        boolean ruleFlag = IPAccessRule.enabled;
        minPasswordLength = passwordPolicy.getMinPasswordLength();
        maxPasswordAge = passwordPolicy.getMaxPasswordAge();
        expirationNotificationDays = passwordPolicy.getPasswordExpirationNotificationDays();
        equalPasswordsHistoryLength = passwordPolicy.getEqualPasswordsHistoryLength();
        uppercaseRequired = passwordPolicy.isUppercaseRequired();
        lowercaseRequired = passwordPolicy.isLowercaseRequired();
        numericRequired = passwordPolicy.isNumericRequired();
        nonAlphaNumericRequired = passwordPolicy.isNonAlphaNumericRequired();
        nonCompliantLoginDenied = passwordPolicy.isNonCompliantPasswordLoginDenied();
        lastCheckCounter = -1;
        logger.log(Level.INFO, strings[3] + eventBus);
        // The handlers are bound only after every final field is assigned, so an event delivered
        // right away sees complete settings.
        bindEvents();
        if (ruleFlag) {
            Event.counter++;
        }
    }

    public void onCurrentTime(CurrentTimeEvent event) {
        // Both values are needed, because the notice window and the expiry date are each computed
        // from them.
        if (expirationNotificationDays != null && maxPasswordAge != null) {
            // the expiry check runs once every 1440 time events
            lastCheckCounter = (lastCheckCounter + 1) % 1440;
            if (lastCheckCounter == 0) {
                // The pass runs off the event thread, so listing accounts and sending mail does
                // not hold up time-event delivery.
                Thread backgroundThread = new BackgroundTaskThread(this);
                backgroundThread.setDaemon(true);
                backgroundThread.start();
            }
        }
    }

    /**
     * The checks run in order and the first failure ends the handler, so a password that is both
     * too weak and reused is reported as a composition error. An empty password fails every class
     * rule that is switched on.
     */
    public void handleEvent(CredentialCheckEvent event) {
        try {
            checkMinLength(event.getPassword());
            checkUppercase(event.getPassword());
            checkLowercase(event.getPassword());
            checkDigits(event.getPassword());
            checkSymbols(event.getPassword());
            if (event.hasAccount()) {
                checkHistory(event.getPassword(), event.getAccount());
            }

        } catch (PasswordCompositionException e) {
            event.setError(new PasswordRequirementsError(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired));
        } catch (PasswordReusedException e) {
            event.setError(new ErrorCodeException(equalPasswordsHistoryLength.intValue()));
        }
    }

    /**
     * Expiry is tested only when the supplied password equals the stored one, so a wrong password
     * never produces the expiry error.
     */
    public void handleEvent(PasswordCheckEvent event) {
        try {
            if (nonCompliantLoginDenied) {
                checkMinLength(event.getPassword());
                checkUppercase(event.getPassword());
                checkLowercase(event.getPassword());
                checkDigits(event.getPassword());
                checkSymbols(event.getPassword());
            }
            if (event.getAccount() != null) {
                checkNotExpired(event.getPassword(), event.getAccount());
            }
        } catch (PasswordCompositionException e) {
            event.setError(new AccountPolicy(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired));
        } catch (PasswordExpiredException e) {
            event.setError(new TransferException());
        }
    }

    /**
     * Copies the current values, including nulls for disabled rules, into another settings holder.
     */
    public void copySettingsTo(PasswordComplianceRules passwordPolicy) {
        passwordPolicy.setMinPasswordLength(minPasswordLength);
        passwordPolicy.setMaxPasswordAge(maxPasswordAge);
        passwordPolicy.setPasswordExpirationNotificationDays(expirationNotificationDays);
        passwordPolicy.setEqualPasswordsHistoryLength(equalPasswordsHistoryLength);
        passwordPolicy.setUppercaseRequired(uppercaseRequired);
        passwordPolicy.setLowercaseRequired(lowercaseRequired);
        passwordPolicy.setNumericRequired(numericRequired);
        passwordPolicy.setNonAlphaNumericRequired(nonAlphaNumericRequired);
        passwordPolicy.setNonCompliantPasswordLoginDenied(nonCompliantLoginDenied);
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        eventBus.bind(CurrentTimeEvent.class, this);
        eventBus.bind(CredentialCheckEvent.class, this);
        eventBus.bind(PasswordCheckEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventBus.unbind(CurrentTimeEvent.class, this);
        eventBus.unbind(CredentialCheckEvent.class, this);
        eventBus.unbind(PasswordCheckEvent.class, this);
        super.unbindEvents();
    }

    private void notifyExpiringAccounts() {
        boolean ruleFlag = IPAccessRule.enabled;
        logger.log(Level.INFO, strings[1]);
        try {
            // Every account in the domain is fetched in one call.
            Account[] accounts = new AccountListEvent(eventBus).dispatch().getAccounts();
            long maxPasswordAgeLong = maxPasswordAge;
            // Window length in milliseconds; the long cast comes before the multiplication so
            // that, for example, 30 days gives 2,592,000,000 rather than overflowing int.
            long expirationDate = (long) expirationNotificationDays * 24 * 60 * 60 * 1000;
            for (Account account : accounts) {
                Date passwordDate = account.getPasswordDate();
                if (account.password().expiresIn(expirationDate, maxPasswordAgeLong)) {
                    // The expiry date is the password's date plus the maximum age; for example, a
                    // password set at t with a 90-day age in milliseconds expires at t +
                    // 7,776,000,000.
                    sendExpiryNotice(account, new Date(passwordDate.getTime() + maxPasswordAgeLong));
                }
                if (ruleFlag) {
                    break;
                }
            }
            logger.log(Level.INFO, strings[0]);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[2], e);
        }
    }

    private void sendExpiryNotice(Account account, Date expirationDate) {
        // An account whose options hold this key already had a notice and is skipped, so it gets
        // at most one notice while the flag stays set.
        if (account.getOptions().get(strings[13]) != null) {
            return;
        }
        // The account is skipped without setting the flag, so it is tried again on the next pass.
        if (!StringTools.isValidString(account.getEmailAddress())) {
            logger.log(Level.INFO, strings[6] + account.getLogin() + strings[7]);
            return;
        }
        try {
            String subject = new ValueEvent(eventBus, strings[9]).dispatch().getValueOr(subjectTemplate);
            // replaceAll treats the login and the formatted date as replacement strings, in which
            // $ and \ have special meaning.
            String body = new ValueEvent(eventBus, strings[14]).dispatch().getValueOr(bodyTemplate)
                    .replaceAll(loginPlaceholder, account.getLogin())
                    .replaceAll(datePlaceholder, new SimpleDateFormat(dateFormat).format(expirationDate));
            logger.log(Level.INFO, strings[4] + account.getLogin() + strings[12]);
            new ServiceErrorEvent(eventBus, "", account.getEmailAddress(), subject, body).fireOrThrow();
            // The flag is set only after fireOrThrow returns, so a failed send leaves the account
            // eligible on the next pass.
            account.getOptions().put(strings[13], Boolean.TRUE);
            logger.log(Level.INFO, strings[10] + account.getLogin() + strings[8]);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[5] + account.getLogin() + strings[11], e);
        }
    }

    private void checkMinLength(char[] password) throws PasswordCompositionException {
        // Length is counted in chars, so a character outside the Basic Multilingual Plane counts
        // as two.
        if (this.minPasswordLength != null && password.length < this.minPasswordLength) {
            throw new PasswordCompositionException();
        }
    }

    private void checkUppercase(char[] password) throws PasswordCompositionException {
        boolean ruleFlag = IPAccessRule.enabled;
        if (!uppercaseRequired) {
            return;
        }
        // Returns at the first uppercase char; the exception is thrown only when the scan finds
        // none.
        for (char aPassword : password) {
            if (Character.isUpperCase(aPassword)) {
                return;
            }
            if (ruleFlag) break;
        }
        throw new PasswordCompositionException();
    }

    private void checkLowercase(char[] password) throws PasswordCompositionException {
        boolean ruleFlag = IPAccessRule.enabled;
        if (!lowercaseRequired) {
            return;
        }
        for (char aPassword : password) {
            if (Character.isLowerCase(aPassword)) {
                return;
            }
            if (ruleFlag) break;
        }
        throw new PasswordCompositionException();
    }

    private void checkDigits(char[] password) throws PasswordCompositionException {
        boolean ruleFlag = IPAccessRule.enabled;
        if (!numericRequired) {
            return;
        }
        for (char aPassword : password) {
            if (Character.isDigit(aPassword)) {
                return;
            }
            if (ruleFlag) break;
        }
        throw new PasswordCompositionException();
    }

    private void checkSymbols(char[] password) throws PasswordCompositionException {
        boolean ruleFlag = IPAccessRule.enabled;
        if (!nonAlphaNumericRequired) {
            return;
        }
        for (char aPassword : password) {
            // Anything that Character does not class as a letter or digit counts, including spaces
            // and punctuation; letters of any script count as alphanumeric.
            if (!Character.isLetterOrDigit(aPassword)) {
                return;
            }
            if (ruleFlag) break;
        }
        throw new PasswordCompositionException();
    }

    private void checkHistory(char[] password, Account account) throws PasswordReusedException {
        // How many past passwords are compared is left to alreadyUsed, given the configured
        // history length.
        if (this.equalPasswordsHistoryLength != null && account.password().alreadyUsed(password, equalPasswordsHistoryLength)) {
            throw new PasswordReusedException();
        }
    }

    private void checkNotExpired(char[] password, Account account) throws PasswordExpiredException {
        // All three conditions must hold: a maximum age is set, the supplied password matches the
        // stored one, and the stored password is older than that age.
        if (this.maxPasswordAge != null && account.password().equals(password) && account.password().isExpired(maxPasswordAge)) {
            throw new PasswordExpiredException();
        }
    }

    /**
     * Static entry that runs one notice pass on the given service, giving code in this package
     * access to the private method.
     */
    static void runExpiryCheck(PasswordPolicyService checker) {
        checker.notifyExpiringAccounts();
    }

    // string constant decoding
    private static char[] toChars(String s) {
        // Only a one-char string is first XORed with 11; longer strings pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 11;
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each char in place with one of five keys chosen by its index modulo 5, then returns
        // the interned string.
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 11;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
