/*
 * Builds an attribute request for `path` and turns the matching reply into the inherited
 * `directory`, `size`, `permissions` and `modificationTime` values. `createRequest` sets three
 * flags on the reader. `parseAttributes` fills `size`, `permissions` and `modificationTime` only
 * when the reply carries the flag of the same name, so each of them is left untouched when its
 * flag is absent. `isExpectedReply` decides whether a message is handed to `parseAttributes`,
 * which casts without checking.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileType;
import com.elrorio.inet.connection.Message;

import java.util.Date;

public class AttributesParser
		extends ExceptionMapper {
    @Override
    protected Message createRequest() {
        FlaggedStateReader attrTypeRecord = new FlaggedStateReader();
        attrTypeRecord.setBinary();
        attrTypeRecord.setAppend();
        attrTypeRecord.setSigned();

        // The `followLinks` flag alone picks the request class; both get the same path and the
        // same three-flag reader.
        return followLinks ?
                new NamedFlagsRecord(path, attrTypeRecord) :
                new NamedFlagsEntry(path, attrTypeRecord);
    }

    @Override
    protected boolean isExpectedReply(Message message) {
        // Exact class equality, so a subclass of `AttributesReply` is rejected rather than
        // accepted.
        return message.getClass().equals(AttributesReply.class);
    }

    @Override
    protected void parseAttributes(Message message) {
        DirectoryListing attributes = (DirectoryListing) ((AttributesReply) message).getAttrs();
        directory = new Boolean(attributes.getMetadata2() == FileType.DIRECTORY);
        if (attributes.getFlags().isBinary()) {
            size = new Long(attributes.getSize());
        }
        if (attributes.getFlags().isAppend()) {
            int owner = attributes.getMetadata().getOwner().getValue();
            int group = attributes.getMetadata().getGroup().getValue();
            int other = attributes.getMetadata().getOther().getValue();
            // Each class's value becomes one decimal digit, so owner 7, group 5 and other 5 give
            // the integer 755.
            permissions = new Integer(owner * 100 + group * 10 + other);
        }
        if (attributes.getFlags().isSigned()) {
            // The reply time is multiplied by 1000 because `Date` takes milliseconds; a reply
            // value of 2 becomes 2000 ms.
            modificationTime = new Date(attributes.getModifiedAt() * 1000L);
        }
    }

}
