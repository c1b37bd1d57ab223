package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ClientRequest;
import com.elrorio.inet.connection.ProtocolClient;
import com.elrorio.inet.connection.RemoteFile2;
import com.elrorio.inet.job.JobAttributes;
import com.elrorio.inet.job.JobMetadata;
import com.elrorio.inet.job.JobOptions;
import com.elrorio.util.Assert;

public class AuthenticatedRequest extends ClientRequest {

    private static byte[] buildPayload(final RemoteFile2 file, final JobAttributes jobAttributes,
                                       final JobOptions jobOptions) throws ClientException {

        final byte[] body;
        Assert.notNull(file);
        Assert.notNull(jobAttributes);
        Assert.notNull(jobOptions);
        final DirectoryListing listing = new DirectoryListing();

        listing.setMetadata(JobMetadata.LISTING);
        body = ((PayloadEncoder) file.getClient()).encodePayload(file.getPath(),
                jobAttributes, jobOptions, listing
        );
        return body;
    }

    public AuthenticatedRequest(final RemoteFile2 file, final JobAttributes jobAttributes,
                                final JobOptions jobOptions) throws ClientException {

        this(buildPayload(file, jobAttributes, jobOptions), (ProtocolClient) file.getClient());
        remoteFile = file;
    }

    protected AuthenticatedRequest(final byte[] payload, final ProtocolClient client) {
        super(payload, client);
    }
}
