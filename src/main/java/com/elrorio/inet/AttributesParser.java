package com.elrorio.inet;

import com.elrorio.inet.attributes.FileType;
import com.elrorio.inet.connection.Message;

import java.util.Date;

public class AttributesParser
		extends ExceptionMapper {
    @Override
    protected Message createRequest() {
        FlaggedStateReader attrTypeRecord = new FlaggedStateReader();
        attrTypeRecord.includeSize();
        attrTypeRecord.includePermissions();
        attrTypeRecord.setSigned();

        return followLinks ?
                new NamedFlagsRecord(path, attrTypeRecord) :
                new AttributesRequest(path, attrTypeRecord);
    }

    @Override
    protected boolean isExpectedReply(Message message) {
        return message.getClass().equals(AttributesReply.class);
    }

    @Override
    protected void parseAttributes(Message message) {
        DirectoryListing attributes = (DirectoryListing) ((AttributesReply) message).getAttrs();
        directory = new Boolean(attributes.getMetadata2() == FileType.DIRECTORY);
        if (attributes.getFlags().hasSize()) {
            size = new Long(attributes.getSize());
        }
        if (attributes.getFlags().hasPermissions()) {
            int owner = attributes.getPermissions().getOwner().getValue();
            int group = attributes.getPermissions().getGroup().getValue();
            int other = attributes.getPermissions().getOther().getValue();
            permissions = new Integer(owner * 100 + group * 10 + other);
        }
        if (attributes.getFlags().hasModificationTime()) {
            modificationTime = new Date(attributes.getModificationTime() * 1000L);
        }
    }

}
