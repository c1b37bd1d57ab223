/*
 * Downloads a remote directory into a local one through a TransferEngine, using connection
 * settings inherited from AbstractFtpAction plus the properties held here. execute first builds a
 * ConnectionProfile that points at sourceDirectory, then a client configured through FtpSyncTools
 * with the synchronization mode, transfer mode and debug stream. It then calls download and sets
 * resultMessage. A listener registered on the client reports every transferred file to the
 * workflow through fireExternalFileDownloaded. The engine's log stream is closed whether or not
 * the download succeeds.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ChannelInfo;
import com.elrorio.ConnectionProfile;
import com.elrorio.TransferAdapter;
import com.elrorio.TransferEngine;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;

/**
 * This action downloads a folder and all of its contents from a remote FTP, SFTP, or FTPS Server.
 *
 */

public class DirectoryDownloadSynchronizationAction
    extends AbstractFtpAction
{
    /**
     * Computed once at class load and returned by getDescription.
     */
    private static final String    DESCRIPTION = decodeToString(toXorChars(""));

    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Handed to FtpSyncTools.setConnectionType; the descriptor offers FTP_REGULAR, SFTP_SSH,
     * FTP_SSL and FTP_IMPLICIT as choices.
     */
    private String                 connectionType;
    /**
     * Local target folder; execute wraps it in a File and passes it as the first argument to
     * download.
     */
    private String                 destinationDirectory;
    /**
     * Remote path placed on the ConnectionProfile and also shown in the result message.
     */
    private String                 sourceDirectory;
    /**
     * Passed to FtpSyncTools.setSynchronizationMode; the descriptor limits it to SYNC_TIMESTAMP,
     * SYNC_FILESIZE or SYNC_CHECKSUM.
     */
    private String                 synchronizationMode;
    /**
     * These constants are declared before the static block, and static initializers run in textual
     * order, so they are non-null when DESCRIPTORS builds its choice lists from them.
     */
    private static final String    SYNC_TIMESTAMP = decodeToString(toXorChars(""));
    private static final String    SYNC_FILESIZE = decodeToString(toXorChars(""));
    private static final String    SYNC_CHECKSUM = decodeToString(toXorChars(""));
    private static final String    FTP_REGULAR = decodeToString(toXorChars(""));
    private static final String    FTP_SSL = decodeToString(toXorChars(""));
    private static final String    FTP_IMPLICIT = decodeToString(toXorChars(""));
    private static final String    SFTP_SSH = decodeToString(toXorChars(""));

    /**
     * Index 1 goes before sourceDirectory in the result message and index 0 after it.
     */
    private static final String[] decodedStrings = {
            decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))
    };


    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    public String getConnectionType(){
        return connectionType;
    }

    public void setConnectionType(String newConnectionType){
        connectionType = newConnectionType;
    }

    public void setDestinationDirectory(String newDestDirectory)
    {
        destinationDirectory = newDestDirectory;
    }

    public String getDestinationDirectory()
    {
        return destinationDirectory;
    }

    public void setSourceDirectory(String newSourceDirectory)
    {
        sourceDirectory = newSourceDirectory;
    }

    public String getSourceDirectory()
    {
        return sourceDirectory;
    }

    public void setSynchronizationMode(String newSyncMode)
    {
        synchronizationMode = newSyncMode;
    }

    public String getSynchronizationMode()
    {
        return synchronizationMode;
    }

    /**
     * The profile and the local File are built before the client, so a failure in createClient
     * leaves nothing open. The finally block closes the client's log stream even when download
     * throws, and resultMessage is set only after a successful download.
     */
    @Override
    protected void execute()
        throws Exception
    {
        ConnectionProfile source = createSource();
        File destination = new File(destinationDirectory);
        TransferEngine client = createClient();

        try
        {
            client.download(destination, source);
            resultMessage = decodedStrings[1] + sourceDirectory + decodedStrings[0];
        }
        finally
        {
            IOTools.close(client.getLogStream());
        }
    }

    /**
     * Combines the inherited hostname, username, password and port with sourceDirectory as the
     * path. FtpSyncTools then applies the chosen connection type to the profile.
     */
    private ConnectionProfile createSource()
    {
        ConnectionProfile source = new ConnectionProfile(hostname, username, password);

        source.setPort(port);
        source.setPath(sourceDirectory);
        FtpSyncTools.setConnectionType(source, connectionType);
        return source;
    }

    /**
     * Configuration is applied before the listener is added, and both happen before execute starts
     * the download, so every transfer event is reported. The IOException comes from the debug
     * stream setup.
     */
    private TransferEngine createClient()
        throws IOException
    {
        TransferEngine client = new TransferEngine();
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        FtpSyncTools.setTransferMode(client, transferMode);
        FtpSyncTools.setDebugStream(client, createDebugStream());
        client.addListener(new TransferAdapter()
        {
            // Called per transferred file: the path from channelInfo is resolved with File, so a
            // relative path becomes absolute against the working directory. That path, the bare
            // name and channelInfo.getCreated() are forwarded to the workflow.
            @Override
            public void transfer(ChannelInfo channelInfo)
            {
                File destinationFile = new File(channelInfo.getPath());

                fireExternalFileDownloaded(destinationFile.getAbsolutePath(),
                    destinationFile.getName(),
                    channelInfo.getCreated());
            }
        });

        return client;
    }

    /**
     * Only a one-character input is changed, by XOR with 48; other lengths keep their characters.
     */
    private static char[] toXorChars(String text){
        char[] chars = text.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 48;
        }
        return chars;
    }

    /**
     * Keys by index modulo 5: 0→33, 1→62, 2→47, 3→75, 4→48. For a one-character input c, the final
     * value is c ^ 48 ^ 33, because toXorChars applies 48 first and index 0 then applies 33. The
     * array is modified in place.
     */
    private static String decodeToString(char[] encryptedData){
        String result;
        char[] chars = encryptedData;
        int a = chars.length;
        for (int b = 0; a > b; b++) {
            char ch = chars[b];
            int key;
            switch( b % 5 ) {
                case 0: key = 33;
                    break;
                case 4: key = 48;
                    break;
                case 3: key = 75;
                    break;
                case 1: key = 62;
                    break;
                case 2: key = 47;
                    break;
                default: key = 48;
            }
            chars[b] = (char)(ch ^ key);
        }
        result = new String(chars);
        return result.intern();
    }

    /**
     * Eleven entries: ten decoded property names with their field types, among them the port as an
     * IntegerField starting at 21, a password field, two connection and synchronization choice
     * lists and a FileField, followed by the shared LOG_ACTION_DESCRIPTOR.
     */
    static
    {
        DESCRIPTORS =
            new PropertyDescriptor[]{
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new PasswordField()),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new ChoiceField(new String[]{ FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT })),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new DirectoryField()),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new ChoiceField(new String[] {decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars(""))})),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new ChoiceField(new String[]{ SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM })),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    false, new FileField()),
                LOG_ACTION_DESCRIPTOR
            };
    }
}
