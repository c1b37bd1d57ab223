/*
 * Holds quotas in a map from domain name to a map from login to quota, read from and written to a
 * DataFile as one object. addDomain rebuilds a domain's entry from its present accounts, while
 * updateAccount and deleteAccount change single logins. Readers get a copy of a domain's map or a
 * single quota.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountListEvent;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The transfer quotas of the accounts, by domain name and login; kept in a data file between runs.
 */
final class TransferQuotaStore {

    private final Map<String, Map<String, AccountTransferQuota>> quotas;

    /**
     * The map is stored as given, not copied, so changes the caller makes to it later show here.
     */
    TransferQuotaStore(Map<String, Map<String, AccountTransferQuota>> quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    @SuppressWarnings("unchecked")
    static TransferQuotaStore load(DataFile dataFile) throws IOException {
        if (!dataFile.isAvailable()) {
            return new TransferQuotaStore(new HashMap<>());
        }
        Map<String, Map<String, AccountTransferQuota>> stored = (Map<String, Map<String, AccountTransferQuota>>) dataFile.read();
        // An unavailable file or a null read both start empty; the outer map is copied into a
        // HashMap, while the per-domain maps are kept as read.
        return new TransferQuotaStore(stored != null ? new HashMap<>(stored) : new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    void save(DataFile dataFile) throws IOException {
        dataFile.write(quotas);
    }

    /** Takes the domain's accounts in, keeping the counts stored for them. */
    void addDomain(Domain domain) throws HandleException {
        Map<String, AccountTransferQuota> stored = quotas.get(domain.getName());
        Map<String, AccountTransferQuota> current = new HashMap<>();
        for (Account account : new AccountListEvent(domain).dispatch().getAccounts()) {
            // Example: stored holds logins a and b, and the domain now lists a and c; the new map
            // holds a built on its stored quota, c fresh, and b is dropped.
            current.put(account.getLogin(), createQuota(stored != null ? stored.get(account.getLogin()) : null, account));
        }
        quotas.put(domain.getName(), current);
    }

    void remove(Domain domain) {
        quotas.remove(domain.getName());
    }

    Map getQuotas(Domain domain) {
        Map<String, AccountTransferQuota> domainQuotas = quotas.get(domain.getName());
        // A shallow copy, so callers that add or remove entries leave the store alone; an unknown
        // domain yields an empty map.
        return domainQuotas != null ? new HashMap<>(domainQuotas) : new HashMap<>();
    }

    AccountTransferQuota getQuota(Domain domain, String login) {
        Map<String, AccountTransferQuota> domainQuotas = quotas.get(domain.getName());
        return domainQuotas != null && login != null ? domainQuotas.get(login) : null;
    }

    void updateAccount(Domain domain, Account account) {
        // Creates the domain's map when missing, so an account can be updated before addDomain has
        // run for its domain.
        Map<String, AccountTransferQuota> domainQuotas = quotas.computeIfAbsent(domain.getName(), k -> new HashMap<>());
        domainQuotas.put(account.getLogin(), createQuota(domainQuotas.get(account.getLogin()), account));
    }

    void deleteAccount(Domain domain, Account account) {
        Map<String, AccountTransferQuota> domainQuotas = quotas.get(domain.getName());
        if (domainQuotas != null) {
            domainQuotas.remove(account.getLogin());
        }
    }

    private static AccountTransferQuota createQuota(AccountTransferQuota stored, Account account) {
        return stored != null ? new AccountTransferQuota(stored, account) : new AccountTransferQuota(account);
    }
}
