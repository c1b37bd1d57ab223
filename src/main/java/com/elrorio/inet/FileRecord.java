/*
 * Holds one file entry as raw name bytes, raw listing-line bytes and a CommandPayload of
 * attributes. The String constructor encodes both texts with the charset name in labels[3]. The
 * string getters decode with that same name, so text round-trips through one charset. The FileInfo
 * constructor derives the listing line from UnixFormat and the attributes from the same FileInfo.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;

public class FileRecord {

    private final byte[] nameBytes;

    private final byte[] listingBytes;

    private final CommandPayload attributes;

    private static final String[] labels = {
        decodeString(toCharsXor("")),
        decodeString(toCharsXor("")),
        decodeString(toCharsXor("")),
        decodeString(toCharsXor("")),
    };

    /**
     * The arrays are stored as given and returned as is by the byte getters, so a caller that
     * changes them changes this record.
     */
    public FileRecord(byte[] nameBytes,
                      byte[] listingBytes,
                      CommandPayload attributes) {

        Assert.notNull(nameBytes);
        this.nameBytes = nameBytes;

        Assert.notNull(listingBytes);
        this.listingBytes = listingBytes;

        Assert.notNull(attributes);
        this.attributes = attributes;
    }

    public FileRecord(String name,
                      String listing,
                      CommandPayload attributes) {

        // Only attributes is checked for null here; how a null name or listing is handled is up to
        // StringTools.encode.
        this.nameBytes = StringTools.encode(name, labels[3]);
        this.listingBytes = StringTools.encode(listing, labels[3]);

        Assert.notNull(attributes);
        this.attributes = attributes;
    }

    public FileRecord(FileInfo fileInfo) {

        this(fileInfo.getName(), new UnixFormat().format(fileInfo), new CommandPayload(fileInfo));
    }

    public byte[] getNameBytes() {

        return nameBytes;
    }

    public String getName() {

        // Decodes on every call, without caching; each call returns a new decode of the same
        // bytes.
        return StringTools.decode(nameBytes, labels[3]);
    }

    public byte[] getListingBytes() {

        return listingBytes;
    }

    public String getListing() {

        return StringTools.decode(listingBytes, labels[3]);
    }

    public CommandPayload getAttributes() {

        return attributes;
    }

    @Override
    public String toString() {

        // Each label precedes its value, and the attributes are appended through their own
        // toString.
        return labels[1] + getName()
            + labels[0] + getListing()
            + labels[2] + attributes;
    }

    /*
     * PRIVATE
     */

    private static char[] toCharsXor(String string) {

        char[] chars = string.toCharArray();
        // A one-character input is flipped with 0x7F first; other lengths are left as they are.
        if (chars.length == 1) {
            chars[0] ^= 0x7F;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {

        // XORs each char with one of five values by index mod 5. For example, index 4 uses 127 and
        // index 6 uses 40.
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 56;
                case 1 -> 40;
                case 2 -> 75;
                case 3 -> 80;
                default -> 127;
            };
        }
        return new String(chars).intern();
    }
}
