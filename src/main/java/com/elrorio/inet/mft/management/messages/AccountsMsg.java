/*
 * Bundles an array of accounts with a map of quotas into one manager message for a session and an
 * id. The nested Assembler writes the accounts and then the quotas as two consecutive
 * XmlObjectAssembler objects. restore reads them back in that same order to rebuild the message.
 * accept dispatches to handlers that implement the nested Handler interface, and the display text
 * comes from a static table built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Map;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccountsMsg extends ManagerMsg {

    private final Account accounts[];

    /**
     * A raw Map with no declared key or value types. Both it and the accounts array are checked
     * with Assert.notNull and handed out by the getters as the same objects, not copies.
     */
    private final Map quotas;

    public AccountsMsg(Session session, long id, Account accounts[], Map quotas) {
        super(session, id);
        Assert.notNull(accounts);
        this.accounts = accounts;
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public Map getQuotas() {
        return quotas;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + id;
    }

    /**
     * Casts to AccountsMsg.Handler, so a handler of any other type fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((AccountsMsg.Handler) h).handle(this);
    }

    private static final String[] strings = new String[2];

    static {
        // The entries are decoded once, at class load. This block has to follow the array
        // declaration, because static initializers run from top to bottom.
        strings[0] = decodeString(toMaskedChars(""));
        strings[1] = decodeString(toMaskedChars(""));
    }

    private static char[] toMaskedChars(String s) { char ac[] = s.toCharArray();

    	// Only a single-character input is changed here. The result then goes to decodeString,
    	// which XORs every char with a key value chosen by its index modulo 5.
    	if (ac.length == 1) { ac[0] ^= 0x4c; } return ac; }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char ac[]) { int count = ac.length; for (int i = 0; count > i; i++) { ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 34 : (i % 5 == 1 ? 58 : (i % 5 == 2 ? 63 : (i % 5 == 3 ? 105 : 76))))); } return new String(ac).intern(); }

    public static class Assembler
        implements ManagerMsgAssembler
    {

        public int getMessageType()
        {
            return 41;
        }

        public Class getMessageClass()
        {
            return AccountsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream to)
            throws IOException
        {
            AccountsMsg msg = (AccountsMsg)message;
            // The write order is part of the stream format: restore expects the accounts object
            // first and the quotas map second.
            XmlObjectAssembler.store(msg.getAccounts(), to);
            XmlObjectAssembler.store(msg.getQuotas(), to);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream from)
            throws IOException
        {
            Account accounts[] = (Account[])XmlObjectAssembler.restore(from);
            // If the objects in the stream don't match these casts, ClassCastException is thrown
            // instead of IOException.
            Map quotas = (Map)XmlObjectAssembler.restore(from);
            return new AccountsMsg(session, msgId, accounts, quotas);
        }
    }

    public interface Handler extends EventHandler {
        void handle(AccountsMsg msg);
    }
}
