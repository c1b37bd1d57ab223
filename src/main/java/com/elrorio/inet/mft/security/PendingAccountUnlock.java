/*
 * Holds an account name and the absolute time after which that account may be re-enabled.
 * isExpired reports when that time has passed, and reenableAccount then looks the account up,
 * enables it and saves it with an update event. Equality and hashing use only the name, so a set
 * holds at most one entry per account.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

class PendingAccountUnlock {

    private final String accountName;

    /**
     * Epoch milliseconds: creation time plus the delay, for example t + 60000 for a one-minute
     * delay.
     */
    private final long expiresAt;

    private static final String[] strings;
    static {
        String[] decoded = new String[2];
        decoded[0] = decodeString(toChars(""));
        decoded[1] = decodeString(toChars(""));
        strings = decoded;
    }

    PendingAccountUnlock(String accountName, long timeToUnlock) {
        this.accountName = accountName;
        this.expiresAt = System.currentTimeMillis() + timeToUnlock;
    }

    public boolean isExpired() {
        // Uses <=, so an entry created with a zero or negative delay is expired at once.
        return expiresAt <= System.currentTimeMillis();
    }

    /**
     * Any exception from the lookup or the update reaches the caller.
     */
    public void reenableAccount(EventContext context) throws Exception {
        Account account = new AccountLookupEvent(context, accountName).dispatch().getAccount();
        account.setEnabled(true);
        new AccountUpdateEvent(context, account).dispatch();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PendingAccountUnlock that = (PendingAccountUnlock) o;

        // expiresAt is ignored, so two entries for the same account with different times are
        // equal.
        return accountName.equals(that.accountName);
    }

    @Override
    public int hashCode() {
        return accountName.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(strings[0]);
        sb.append(accountName).append('\'');
        sb.append(strings[1]);
        sb.append(expiresAt);
        sb.append("");
        return sb.toString();
    }

    // string constant decoding
    private static char[] toChars(String s) {
        // Only a one-char string is first XORed with 7.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 7;
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each char in place with a key chosen by its index modulo 5, then interns the
        // result.
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 7;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
