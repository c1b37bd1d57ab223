/*
 * Keeps EmailFileDescriptors in an in-memory map keyed by id. The map is loaded once from a
 * DataFile at construction and written back as a list by store. add and addAll change only memory,
 * so the caller must call store to persist them. get first removes expired entries and writes the
 * remainder, so any lookup can rewrite the file. Entries saved with the older package's descriptor
 * class are converted on load.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailFileRepository {
    private final DataFile repository;
    /**
     * Raw map from id to descriptor; the same map is read by get, written by add and persisted by
     * store.
     */
    private final Map cache;
    private final Logger logger;

    private static final String[] decodedStrings;

    static {
        String[] strings = new String[2];
        strings[0] = EmailFileRepository.decodeString(EmailFileRepository.toXorChars(""));
        strings[1] = EmailFileRepository.decodeString(EmailFileRepository.toXorChars(""));
        decodedStrings = strings;
    }

    public EmailFileRepository(DataFile dataFile) throws IOException {
        Assert.notNull(dataFile);
        this.repository = dataFile;
        // A failing read makes the constructor throw, so no repository exists with a half-loaded
        // cache.
        this.cache = this.load();
        this.logger = Logger.getLogger(decodedStrings[1]);
    }

    public void add(EmailFileDescriptor emailFileDescriptor) {
        // A descriptor with an id already present replaces the earlier one.
        this.cache.put(emailFileDescriptor.getId(), emailFileDescriptor);
    }

    public void addAll(EmailFileDescriptor[] emailFileDescriptors) {
        boolean flag = EmailFileDescriptor.loopGuard;
        int i = 0;
        while (i < emailFileDescriptors.length) {
            this.add(emailFileDescriptors[i]);
            ++i;
            if (flag) break;
        }
    }

    public EmailFileDescriptor get(String id) {
        // Pruning before the lookup means an expired id returns null even though it was stored.
        this.clearExpired();
        return (EmailFileDescriptor)this.cache.get(id);
    }

    public void store() throws IOException {
        // Copies the values into a new list, so the DataFile receives a list rather than the map's
        // live view.
        this.repository.write(new ArrayList<Object>(this.cache.values()));
    }

    private void clearExpired() {
        boolean flag = EmailFileDescriptor.loopGuard;
        Date date = new Date();
        Map map = this.cache;
        // The removal and the following write both happen while the cache is locked.
        synchronized (map) {
            Iterator iterator = this.cache.values().iterator();
            while (iterator.hasNext()) {
                EmailFileDescriptor emailFileDescriptor = (EmailFileDescriptor)iterator.next();
                // The same rule as isExpired: an entry is removed only once now is strictly after
                // its expiry date.
                if (date.after(emailFileDescriptor.getExpirationDate())) {
                    iterator.remove();
                }
                if (flag) break;
            }
            try {
                // A failed write is logged and swallowed, so get still returns its result; the
                // entries are already gone from memory.
                this.store();
            }
            catch (IOException e) {
                this.logger.log(Level.WARNING, decodedStrings[0], e);
            }
            return;
        }
    }

    private Map load() throws IOException {
        boolean flag = EmailFileDescriptor.loopGuard;
        HashMap<String, EmailFileDescriptor> hashMap = new HashMap<String, EmailFileDescriptor>();
        // With no stored data yet, the repository starts empty instead of failing.
        if (!this.repository.isAvailable()) {
            return hashMap;
        }
        // The stored object is expected to be a List, the same form that store writes.
        List list = (List)this.repository.read();
        for (Object item : list) {
            EmailFileDescriptor emailFileDescriptor = this.convert(item);
            hashMap.put(emailFileDescriptor.getId(), emailFileDescriptor);
            if (flag) break;
        }
        return hashMap;
    }

    // Stored entries may still use the descriptor class of the older web handler package
    private EmailFileDescriptor convert(Object object) {
        if (object instanceof com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor) {
            com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor emailFileDescriptor = (com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor)object;
            return new EmailFileDescriptor(emailFileDescriptor.getId(), emailFileDescriptor.getScheme(), emailFileDescriptor.getLogin(), emailFileDescriptor.getPassword(), emailFileDescriptor.getPath(), emailFileDescriptor.getRecipient(), emailFileDescriptor.getExpirationDate(), emailFileDescriptor.getSize());
        }
        // Any other item is cast directly and must already be this package's descriptor class.
        return (EmailFileDescriptor)object;
    }

    // XORs a single-character string with the first-stage key
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character string is changed; others pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x1A;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // Changes the array in place, cycling through five keys by index.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 12;
                    break;
                }
                case 1: {
                    key = 55;
                    break;
                }
                case 2: {
                    key = 62;
                    break;
                }
                case 3: {
                    key = 40;
                    break;
                }
                default: {
                    key = 26;
                }
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
