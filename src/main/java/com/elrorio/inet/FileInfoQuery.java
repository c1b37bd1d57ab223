package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ErrorMapper;
import com.elrorio.inet.connection.Message;
import com.elrorio.inet.connection.ProtocolClient;
import com.elrorio.inet.connection.UnexpectedResponseException;
import com.elrorio.inet.file.FileMode;
import com.elrorio.util.Assert;

import java.util.Date;

/**
 * Asks the server for the attributes of a path: whether it is there, whether it is a
 * directory, its permissions, time of last change and size. A protocol version's {@link Descriptor}
 * gives the one that asks and reads as that version does (this one: version 3; {@link AttributesParser}
 * from version 4 on).
 */
public class FileInfoQuery {

    /** The file type bits of the permissions and the value of a directory. */
    private static final int TYPE_MASK = 0170000;
    /**
     * A mode of 040755 masked with 0170000 gives 040000, which is this value, so it is a
     * directory.
     */
    private static final int TYPE_DIRECTORY = 0040000;

    /**
     * Set by setFileName, which must be called before execute.
     */
    protected String path;
    protected boolean followLinks;
    /**
     * These stay null until a reply carries them; parseAttributes sets them but never clears them.
     */
    protected Boolean directory;
    protected Long size;
    /** The permissions as their owner, group and others digits, e.g. 755. */
    protected Integer permissions;
    protected Date modificationTime;

    public void setFileName(String fileName) {
        Assert.isValidString(fileName);
        this.path = fileName;
    }

    /**
     * Throws when no path is set. The fields are filled only when the reply is of the expected
     * kind.
     */
    public void execute(ProtocolClient client) throws ClientException {
        Assert.notNull(path);
        Message request = createRequest();
        Message response = client.sendRequest(request);
        // Any other reply becomes the exception; parseAttributes is not reached.
        if (!isExpectedReply(response)) {
            throw createError(request, response);
        }
        parseAttributes(response);
    }

    /**
     * Protected with the next two so that a version's subclass can change the request, the
     * expected reply and how it is read.
     */
    protected Message createRequest() {
        return new PathMessage2(path);
    }

    protected boolean isExpectedReply(Message message) {
        return message instanceof AttributesMessage;
    }

    protected void parseAttributes(Message message) {
        SessionInfo attributes = ((AttributesMessage) message).getAttrs();
        FileMode mode = attributes.getMetadata();
        // Without a mode, both directory and permissions stay null.
        if (mode != null) {
            directory = Boolean.valueOf((mode.getValue() & TYPE_MASK) == TYPE_DIRECTORY);
            // Each class's value becomes one decimal digit: owner 7, group 5, others 5 give 7*100
            // + 5*10 + 5 = 755.
            permissions = Integer.valueOf(mode.getOwner().getValue() * 100 + mode.getGroup().getValue() * 10
                    + mode.getOther().getValue());
        }
        // The truncate bit marks a modification time in seconds; times 1000 gives Date's
        // milliseconds, e.g. 1000 becomes 1000000.
        if (attributes.flags.isTruncate()) {
            modificationTime = new Date(attributes.getModifiedAt() * 1000L);
        }
        // The binary bit marks a size, which is taken from getTimestamp.
        if (attributes.flags.isBinary()) {
            size = Long.valueOf(attributes.getTimestamp());
        }
    }

    /**
     * @return whether the path is a directory, or null when the server sent no type
     */
    public Boolean getOwnerFlag() {
        return directory;
    }

    /**
     * @return the permissions as digits (755), or null when the server sent none
     */
    public Integer getPermissionCode() {
        return permissions;
    }

    /**
     * @return the time of the last change, or null when the server sent none
     */
    public Date getModifiedDate() {
        return modificationTime;
    }

    /**
     * @return the size, or null when the server sent none
     */
    public Long getSize() {
        return size;
    }

    protected ClientException createError(Message request, Message response) {
        // Only the exact class StatusMessage is mapped with the path; a subclass of it gets
        // UnexpectedResponseException.
        if (response.getClass().equals(StatusMessage.class)) {
            return ErrorMapper.fromResponse((StatusMessage) response, path);
        }
        return new UnexpectedResponseException(request, response);
    }
}
