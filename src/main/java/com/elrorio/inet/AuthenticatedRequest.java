/*
 * Creates a client request whose payload is the byte array returned when the remote file's
 * protocol client opens a handle on the file's path with the given access mask and open options.
 * The public constructor builds that payload in a static helper, passes it with the same client to
 * the base request, and then stores the file in the inherited remoteFile field.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ClientRequest;
import com.elrorio.inet.connection.ProtocolClient;
import com.elrorio.inet.connection.RemoteFile2;
import com.elrorio.inet.file.AccessMask;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.util.Assert;

public class AuthenticatedRequest extends ClientRequest {

    private static byte[] buildPayload(final RemoteFile2 file, final AccessMask jobAttributes,
                                       final OpenOptions jobOptions) throws ClientException {

        final byte[] body;
        Assert.notNull(file);
        Assert.notNull(jobAttributes);
        Assert.notNull(jobOptions);
        final DirectoryListing listing = new DirectoryListing();

        // The listing is marked as a regular file before it goes to openHandle along with the
        // path.
        listing.setMetadata(FileType.REGULAR);
        body = ((ProtocolClient) file.getClient()).openHandle(file.getPath(),
                jobAttributes, jobOptions, listing
        );
        return body;
    }

    public AuthenticatedRequest(final RemoteFile2 file, final AccessMask jobAttributes,
                                final OpenOptions jobOptions) throws ClientException {

        // Arguments are evaluated left to right, so buildPayload and its null checks run before
        // file.getClient() is called here.
        this(buildPayload(file, jobAttributes, jobOptions), (ProtocolClient) file.getClient());
        remoteFile = file;
    }

    protected AuthenticatedRequest(final byte[] payload, final ProtocolClient client) {
        super(payload, client);
    }
}
