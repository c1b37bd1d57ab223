/*
 * Renames a remote file entry: it asks the DnsClient store to move the path, then updates its own
 * path to match. The destination must be a RemoteFile2, and its path becomes the new path. When
 * DnsClient.traceEnabled is on at the start of the call, a completed rename increments the shared
 * Event.count.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.RemoteFile2;
import com.elrorio.inet.file.FileEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class NameChangeCommand extends RemoteFile2 {

    /**
     * Message attached to the type assertion in renameTo.
     */
    private static final String decodedString = xorDecode(toXorChars(""));

    public NameChangeCommand(String name, DnsClient parent) {
        super(name, parent);
    }

    public NameChangeCommand(NameChangeCommand source, String name, DnsClient parent) {
        super(source, name, parent);
    }

    protected NameChangeCommand(
        NameChangeCommand source,
        String name,
        SessionInfo sessionInfo,
        DnsClient parent) {
        super(source, name, sessionInfo, parent);
    }

    @Override
    public void renameTo(FileEntry dest) throws ClientException {
        // The trace state is read once, before any work, so a change to traceEnabled during the
        // call does not affect whether this rename is counted.
        boolean countEvents = DnsClient.traceEnabled;

        Assert.notNull(dest);
        Assert.isTrue(dest instanceof RemoteFile2, decodedString);

        final String id = dest.getPath();

        // the store moves the entry before this object takes the new path
        ((DnsClient) store).requestRename(path, id);

        path = id;

        // Reached only if requestRename returned without throwing; otherwise the old path is kept
        // and nothing is counted.
        if (countEvents)
            Event.count++;
    }

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }

        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, max = chars.length; max > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 0x3e;
                    break;
                case 1 : chars[i] ^= 0x6;
                    break;
                case 2 : chars[i] ^= 0x46;
                    break;
                case 3 : chars[i] ^= 0x58;
                    break;
                default: chars[i] ^= 0x11;break;
            }
        }

        return new String(chars).intern();
    }

}
