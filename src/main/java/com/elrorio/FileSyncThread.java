package com.elrorio;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FileSyncThread extends WorkerThread {
    protected TransferEngine context;
    protected ConnectionProfile profile;
    protected File localFile;
    protected int direction;
    protected Vector localFiles;
    protected Vector remoteFiles;
    protected FileTransferThread subTask=null;
    protected RemoteFileSystem client=null;

    private static final String[] encodedStrings={xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};


    public FileSyncThread(
        ThreadGroup group,
        TransferEngine context,
        ConnectionProfile profile,
        File localFile,
        int direction) {

        super(group, encodedStrings[18]); 
        this.context=context;
        this.profile=new ConnectionProfile(profile);
        this.localFile=localFile;
        this.direction=direction;
        localFiles=new Vector();
        remoteFiles=new Vector();
    }



   /*
    * Retrieve the contents between two directories creating a list of:
    *     A collection of remote files
    *     A collection of local files
    */
    protected void scanFiles() throws GeneralException {

        boolean stop=PathUtils.stopFlag;

        try {
            client=profile.createConnection();
            client.setAsciiMode(context.getEnabled());
            client.disconnect();
            context.log(encodedStrings[22]+profile.getUsername()+""+profile.getHost()+encodedStrings[24]+profile.getDefaultPort()+encodedStrings[23]+profile.getTimeout()+"");
        } catch (Exception e) {
            throw new GeneralException(encodedStrings[25]+profile.getUsername()+""+profile.getHost()+encodedStrings[24]+profile.getDefaultPort()+encodedStrings[23]+profile.getTimeout()+"",e);
        }

        refreshClient();

        context.log(encodedStrings[32]);
        try {
            //Prefix the remote path with the working directory when needed.
            setPath: {
                if (!profile.getPath().startsWith("")) {
                    String wd=client.getWorkingDirectory();
                    if (wd.endsWith("")) {
                        profile.setPath(wd+profile.getPath());
                        if (stop==false) {break setPath;}
                    }
                    profile.setPath(wd+""+profile.getPath());
                }
            }
            context.log(encodedStrings[31]+profile.getPath());
            client.setLocale(profile.getPath());

            //Record a collection of the remote files and folders under
            //the specified remote directory.

            listRemoteTree(
                profile.getPath(),
                "",
                remoteFiles,
                context.getVerbose(),
                context.getMaxRetries(),
                (context.getConnectionMode()==1),
                (context.getConnectionMode()==0),
                (context.getConnectionMode()==2));


            client.refresh();
        }
        catch (Exception ex) {
            if (ex.getMessage().indexOf(encodedStrings[12])!=-1) {
                throw new GeneralException(ex.getMessage());
            }
            else if (direction==1 ||
                     ex.getMessage().indexOf(encodedStrings[13])>=0) {
                throw new GeneralException(encodedStrings[21],ex);
            }
        }
        refreshClient();

        context.log(encodedStrings[19]+remoteFiles.size()+encodedStrings[20]);
        context.log(encodedStrings[29]);
        try {
            context.log(encodedStrings[26]+localFile.getAbsolutePath());
            listLocalTree(
                    localFile.getAbsolutePath(),
                    "",
                    localFiles,
                    context.getVerbose());
        }
        catch (Exception ex) {
            if (ex.getMessage().indexOf(encodedStrings[12])!=-1) {
                throw new GeneralException(ex.getMessage());
            }
            else if (ex.getMessage().indexOf(encodedStrings[28])!=-1 && 
                     direction==0) {
                throw new GeneralException(ex.getMessage());
            }
            else if (direction==0) {
                throw new GeneralException(encodedStrings[30],ex);
            }
        }

        refreshClient();
        context.log(encodedStrings[27]+localFiles.size()+encodedStrings[20]);
        for (int i=0; i<localFiles.size(); i++) {
            FileInfo2 f=(FileInfo2)localFiles.elementAt(i);
            context.log(f.getFullPath());
            if (stop==true) {break;}
        }
    }



   /*
    * If the user specified any filters then search
    * out and remove the paths to exclude from further
    * processing.
    */
    protected void applyFilters() {

        //If the user set any filter paths then remove
        //said files from the file collection's.
        if (
            context.getRemoteDirectory()!=null &&
            context.getRemoteDirectory().trim().length()>0) {
            context.log(encodedStrings[17]+context.getRemoteDirectory().trim()+"");
            PathUtils.removeMatching(
                remoteFiles,
                true,
                context.getRemoteDirectory());
            PathUtils.removeMatching(
                localFiles,
                true,
                context.getRemoteDirectory());
        }


        //Apply the second filter to both collections as well.
        if (
            context.getHost()!=null &&
            context.getHost().trim().length()>0) {
            context.log(encodedStrings[16]+context.getHost().trim()+"");
            PathUtils.removeMatching(
                remoteFiles,
                false,
                context.getHost());
            PathUtils.removeMatching(
                localFiles,
                false,
                context.getHost());
        }
    }



   /*
    * Compares the remote and local listings and returns the
    * entries to transfer.
    */
    protected Vector computeDifferences() {

        Vector res=null;

        //Sort out which objects need to be transfered. Apply
        //directionality and transfer option when sorting.
        Vector remote=PathUtils.filterFiles(remoteFiles);
        Vector local=PathUtils.filterFiles(localFiles);
        if (direction==0) {
            res=PathUtils.filterNotMatching(
                remote,
                local,
                context.getConnectionMode());
        }
        if (direction==1) {
            res=PathUtils.filterNotMatching(
                local,
                remote,
                context.getConnectionMode());
        }

        return res;
    }



   /*
    * Builds a list of entries that should be removed.
    */
    protected Object[] buildActionList() {

        Vector res=new Vector();

        //Build a collection of FileInfo2 objects which
        //should be removed.
        if (direction==0) {
            res=PathUtils.filterNotMatching(
                localFiles,
                remoteFiles,
                -1);
        }
        if (direction==1) {
            res=PathUtils.filterNotMatching(
                remoteFiles,
                localFiles,
                -1);
        }

        return PathUtils.sortObjects(res.toArray());
    }


   /*
    * Intended to be called after the synchronization has taken place. 
    */
    protected void applyChanges(Object[] actions) throws GeneralException {

        boolean stop=PathUtils.stopFlag;
        RemoteFileSystem client=null;
        try {client=profile.createConnection();} catch (NestedException ex) {throw new GeneralException(ex.getMessage(),ex);}

        String path=null;
        for (int i=0; i<actions.length; i++) {

            int retry=1;
            boolean done=false;
            path=null;
            attempt: while (true) {
                try {
                    FileInfo2 f2=(FileInfo2)actions[i];

                    if (direction==1)
                        path=this.localFile+f2.getFullPath();
                    if (direction==0) {
                        path=profile.getPath()+f2.getFullPath();
                        client.setAsciiMode(context.getEnabled());
                        if (!client.isSecure()) {
                            client.disconnect();
                        }
                    }

                    boolean delete=true;
                    if (f2.isDirectory()==true) {
                        if (direction==1)
                            delete=(new File(path).list().length==0);
                        if (direction==0)
                            delete=(hasChildren(path,context.getMaxRetries())==false);
                    }
                    refreshClient();

                    //Remove the entry, either locally or on the server.
                    if (delete==true) {
                        if (direction==1)
                            done=(new File(path).delete());
                        if (direction==0) {
                            if (f2.isDirectory()) {
                                client.changeDirectory(path);
                                if (stop==true) {client.makeDirectory(path);}
                            }
                            else {
                                client.makeDirectory(path);
                            }
                            done=true;
                        }
                    }
                    break attempt;
                }
                catch (NestedException ex) {

                    //Certain error messages count as a successful removal.
                    if (
                        (direction==1 &&
                         ex.getMessage().trim().startsWith(""))
                             ||
                        (direction==0 &&
                         ex.getMessage().toLowerCase().indexOf(encodedStrings[3])>=0)) {
                        done=true;
                        refreshClient();
                        if (stop==false) {break attempt;}
                    }

                    if (retry>=context.getMaxRetries()) {
                        throw new GeneralException(encodedStrings[1]+retry+encodedStrings[0]+path,ex);
                    }
                    else {
                        retry++;
                    }

                    try {client.refresh();} catch (Exception e) {}
                }
            }

            //Report the removed entry, or fail if it could not be removed.
            if (done!=true) {
                throw new GeneralException(encodedStrings[2]+path);
            }
            else {
                context.fireStatus(new FileDeletedEvent(path));
            }
            if (stop==true) {throw new GeneralException(encodedStrings[2]+path);}
        }

        //Refresh the connection that was used for the removals.
        if (
            direction==0 &&
            client!=null &&
            client.isSecure()) {
            try {client.refresh();} catch (Exception e) {}
        }
    }




   /*
    * Executes the synchronization.
    */
    protected void execute() throws GeneralException {

        boolean stop=PathUtils.stopFlag;

        String localPath=direction==1 ? profile.getPath() : localFile.getAbsolutePath();
        String remotePath=direction==1 ? localFile.getAbsolutePath() : profile.getPath();

        context.fireMessage(new MessageEvent2(localPath,remotePath));
        refreshClient();

        //Create a timer to calculate how long the transferring took to finish.
        long elapsedT=System.currentTimeMillis();

        refreshClient();

        scanFiles();
        applyFilters();
        refreshClient();


        try {
            subTask=new FileTransferThread(getThreadGroup(),encodedStrings[8],profile,localFile,
                computeDifferences(),direction,context);
        }
        catch (NestedException ex) {
            throw new GeneralException(ex.getMessage(),ex);
        }

        refreshClient();
        subTask.prepare();
        subTask.process();
        refreshClient();

        if (context.getRecursive()) {
            applyChanges(buildActionList());
        }

        refreshClient();
        context.log(encodedStrings[7]+profile.getUsername()+""+profile.getHost()+"");

        //Report the elapsed time.
        context.fireElapsedTime(new SessionInfo(localPath, remotePath,
                System.currentTimeMillis()- elapsedT));

        if (stop==true) {Event.count++;}
    }



   /**
    * Runs the synchronization and passes any failure to the
    * parent thread group.
    */
    @Override
    public void run() {
        try {execute();}
        catch (Exception ex) {getThreadGroup().uncaughtException(this,ex);}
    }



   /*
    * Scan the remote machine for folders and files. When a folder is found, add it to the vector and,
    * if recursion is enabled, scan that folder as well.
    */
    public void listRemoteTree(
        String rootPath,
        String relativePath,
        Vector remoteFiles,
        boolean reportProgress,
        int maxRetries,
        boolean useFileSizes,
        boolean useFileDates,
        boolean usePackets) throws GeneralException {

        boolean stop=PathUtils.stopFlag;

        int retry=0;
        while (true) {

            try {
                if (!client.isSecure()) {
                    client.disconnect();
                }

                client.setLocale(rootPath+relativePath);
                Enumeration subs=client.listFiles2();
                while (subs.hasMoreElements()) {

                    //Each entry describes one remote file or folder.
                    FileRecord file=(FileRecord)subs.nextElement();

                    String name=file.getName();
                    String path=rootPath+relativePath+""+name;

                    //Some entries are skipped.
                    if (name.equals("")) {
                        continue;
                    }
                    if (name.equals(encodedStrings[5])) {
                        continue;
                    }
                    if (!isPlainName(name)) {
                        continue;
                    }

                    //Create a new FileInfo2 object to hold the file information.
                    boolean isDir=file.isDirectory();
                    java.util.Date modDate=null;   //get the date
                    long fileLength=-1;              //get the length
                    String md5Checksum=null;


                    //Read the modification date if dates are compared.
                    if (!isDir) if (useFileDates) modDate=client.getModifiedDate(path);

                    //Generate this remote file's length if the option was selected.
                    if (!isDir) if (useFileSizes) fileLength=client.getFileSize(path);

                    //Generate this file's checksum if the option was selected.
                    if (!isDir) if (usePackets) {
                        //Checksums are not available for this protocol type.
                        if (profile.getProtocol()==3) {
                            throw new GeneralException(encodedStrings[4]);
                        }
                        if (profile.getProtocol()==0) {
                            md5Checksum=((SftpClient)client).getRemoteChecksum(path);
                        }
                        else if (profile.getProtocol()==2 ||
                                 profile.getProtocol()==1) {
                            md5Checksum=((FtpClient)client).getRemoteChecksum(path);
                        }
                    }

                    //add the information to the remoteFiles vector
                    remoteFiles.add(new FileInfo2(
                        name,
                        relativePath,
                        fileLength,
                        modDate,
                        md5Checksum,
                        isDir));

                    //If it's a dir and recursion is on, scan it
                    if (isDir && reportProgress) {
                        listRemoteTree(
                            rootPath,
                            relativePath+""+name,
                            remoteFiles,
                            reportProgress,
                            maxRetries,
                            useFileSizes,
                            useFileDates,
                            usePackets);
                    }

                    if (stop==true) {break;}
                }
                break;
            }
            catch (Exception ex) {
                if (ex.getMessage().indexOf(encodedStrings[13])>=0) {
                    throw new GeneralException(encodedStrings[11],ex);
                }
                else if (ex.getMessage().indexOf(encodedStrings[10])!=-1) {
                    throw new GeneralException(encodedStrings[14]);
                }
                else if (ex.getMessage().indexOf(encodedStrings[12])!=-1) {
                    throw new GeneralException(ex.getMessage());
                }
                else if (++retry>=maxRetries) {
                    throw new GeneralException(encodedStrings[15]+retry,ex);
                }
                try {client.refresh();} catch (Exception e) {}
            }
        }
    }



   /*
    * Scan the local machine for files and folders. When a folder is found,
    * add it to the vector and, if recursion is enabled, scan that folder
    * as well.
    */
    public void listLocalTree(
            String rootPath,
            String relativePath, 
            Vector localFiles,
            boolean reportProgress)  throws GeneralException {

        boolean stop=PathUtils.stopFlag;

        try {
            if (!client.isSecure()) {
                client.disconnect();
            }
            File[] subs=(new File(rootPath+""+relativePath)).listFiles();
            if (subs!=null) {
                for (int i=0; i<subs.length; i++) {

                    //Get the full path of the file object, this way we know which
                    //specific file we're dealing with. Then add the entry to the
                    //internal file vectors.
                    File f=subs[i];

                    //Create a new FileInfoObject to hold the file information. This
                    //information will make things easier when transferring the files.
                    String md5Checksum=computeChecksum(f);
                    localFiles.add(new FileInfo2(f.getName(),relativePath,f.length(),
                            new java.util.Date(f.lastModified()),
                            md5Checksum,
                            f.isDirectory()));

                    //If the path is a dir and recursion is on, scan it
                    if (f.isDirectory() && reportProgress) {
                        listLocalTree(
                            rootPath,
                            relativePath+""+f.getName(),
                            localFiles,
                            reportProgress);
                    }

                    if (stop==true) {break;}
                }

                if (stop==false) {
                    return;
                }
            }

            //The local folder could not be listed.
            if (direction==0) {
                throw new Exception(encodedStrings[9]+rootPath+""+relativePath);
            }

            //Otherwise create the missing local folder.
            String localPath=rootPath;
            if (StringTools.isValidString(relativePath)) {
                localPath+=""+relativePath;
            }
            File f=new File(localPath);
            f.mkdirs();
        }
        catch (Exception ex) {
            throw new GeneralException(ex.getMessage());
        }
    }



   /*
     * Computes the checksum of a local file with the client for the profile's protocol.
     */
     private String computeChecksum(File f) throws GeneralException {

         String md5Checksum=null;

         try {
             if (f.isDirectory()==false) {
                 if (profile.getProtocol()==0) {
                     md5Checksum=((SftpClient)client).getLocalChecksum(f);
                 }
                 else if (profile.getProtocol()!=3) {
                     md5Checksum=((FtpClient)client).getLocalChecksum(f);
                 }
                 //Only fail here when checksums are being compared.
                 else if (
                     profile.getProtocol()==3 &&
                     context.getConnectionMode()==2) {
                     throw new GeneralException(encodedStrings[4]);
                 }
             }
         }
         catch (Exception ex) {
             throw new GeneralException(ex.getMessage());
         }

         return md5Checksum;
     }




   /*
    * Returns whether the remote path contains any entries.
    */
    public boolean hasChildren(String path,int maxRetries) throws GeneralException {

        boolean stop=PathUtils.stopFlag;

        int retry=0;
        while (true) {

            //Obtain the entries under the path, skipping the ones matched below.
            try {
                if (!client.isSecure()) {
                    client.disconnect();
                }

                client.setLocale(path);
                Enumeration details=client.listSubdirectories();
                while (details.hasMoreElements()) {
                    String name=(String)details.nextElement();
                    if (name.equalsIgnoreCase("")) {
                        continue;
                    }
                    if (name.equalsIgnoreCase(encodedStrings[5])) {
                        continue;
                    }
                    return true;
                }
                return false;
            }
            catch (Exception ex) {
                if (++retry>=maxRetries) {
                    throw new GeneralException(encodedStrings[6]+retry,ex);
                }
                try {client.refresh();} catch (Exception e) {}
            }
        }
    }


    //Returns whether a listed name is a single path element.
    private static boolean isPlainName(String name) {
        return name.indexOf('/')<0 && name.indexOf('\\')<0 &&
               !name.equals(".") && !name.equals("..");
    }

    //Helpers that decode the string table.
    private static final char[] toXorChars(String orig) {
        char[] x=orig.toCharArray();
        if(x.length == 1)x[0]^=0x62;return x;
    }

    private static final String xorDecode(char[] x) {
        for(int i=0;i<x.length;i++){
        switch(i%5){
          case 0:x[i]=(char)(x[i]^'I');break;
          case 1:x[i]=(char)(x[i]^'$');break;
          case 2:x[i]=(char)(x[i]^'c');break;
          case 3:x[i]=(char)(x[i]^'\\');break;
          default:x[i]=(char)(x[i]^'b');break;
      }}return new String(x).intern();
    }


}
