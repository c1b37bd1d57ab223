package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Map;

public class AccountsMsg extends ManagerMsg {

    private final Account accounts[];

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

    @Override
    protected void accept(EventHandler h) {
        ((AccountsMsg$Handler) h).handle(this);
    }

    private static final String[] strings = new String[2];

    static {
        strings[0] = decodeString(toMaskedChars(""));
        strings[1] = decodeString(toMaskedChars(""));
    }

    private static char[] toMaskedChars(String s) { char ac[] = s.toCharArray();

    	if (ac.length < 2) { ac[0] ^= 0x4c; } return ac; }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char ac[]) { int count = ac.length; for (int i = 0; count > i; i++) { ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 34 : (i % 5 == 1 ? 58 : (i % 5 == 2 ? 63 : (i % 5 == 3 ? 105 : 76))))); } return new String(ac).intern(); }
}
