package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ErrorMapper;
import com.elrorio.inet.connection.Message;
import com.elrorio.inet.connection.ProtocolClient;
import com.elrorio.inet.connection.TransferPair;
import com.elrorio.inet.file.FileMode;
import com.elrorio.util.Assert;

import java.util.Date;

/**
 * Asks the server for the attributes of a path: whether it is there, whether it is a
 * directory, its permissions, time of last change and size. A protocol version's {@link Descriptor} gives the one that reads that version's
 * error answers.
 */
public class FileInfoQuery {

    /** The file type bits of the permissions and the value of a directory. */
    private static final int TYPE_MASK = 0170000;
    private static final int TYPE_DIRECTORY = 0040000;

    protected String fileName;
    private SessionInfo attributes;

    public void setFileName(String fileName) {
        Assert.isValidString(fileName);
        this.fileName = fileName;
    }

    public void execute(ProtocolClient client) throws ClientException {
        Assert.notNull(fileName);
        Message request = new PathMessage2(fileName);
        Message response = client.sendRequest(request);
        if (!(response instanceof AttributesMessage)) {
            throw createError(request, response);
        }
        attributes = ((AttributesMessage) response).getAttrs();
    }

    /**
     * @return whether the path is a directory, or null when the server sent no permissions
     */
    public Boolean getOwnerFlag() {
        Assert.notNull(attributes);
        FileMode mode = attributes.getMetadata();
        if (mode == null) {
            return null;
        }
        return Boolean.valueOf((mode.getValue() & TYPE_MASK) == TYPE_DIRECTORY);
    }

    /**
     * @return the permission bits, or null when the server sent none
     */
    public Integer getPermissionCode() {
        Assert.notNull(attributes);
        FileMode mode = attributes.getMetadata();
        return mode == null ? null : Integer.valueOf(mode.getValue() & ~TYPE_MASK);
    }

    /**
     * @return the time of the last change, or null when the server sent none
     */
    public Date getModifiedDate() {
        Assert.notNull(attributes);
        return !attributes.flags.isTruncate() ? null
                : new Date(attributes.getModifiedAt() * 1000L);
    }

    /**
     * @return the size, or null when the server sent none
     */
    public Long getSize() {
        Assert.notNull(attributes);
        return !attributes.flags.isBinary() ? null : Long.valueOf(attributes.getTimestamp());
    }

    protected ClientException createError(Message request, Message response) {
        if (response.getClass().equals(StatusMessage.class)) {
            return ErrorMapper.fromResponse((StatusMessage) response, fileName);
        }
        return new TransferPair(request, response);
    }
}
