/*
 * Runs a parsed file-transfer script: each command method expands its arguments through the
 * variable table, then either works on local files through a FileWatcherConfig or forwards to
 * whichever of three remote client types is current. Settings arrive from set, option and prompt
 * commands through applySetting, land in fields and in the variable table, and are copied into a
 * fresh client by createClient each time connect runs, so connection settings changed after
 * connect take effect only at the next connect. The client field is shared by every remote command
 * and is dispatched with instanceof; with no client, most remote commands do nothing. Client and
 * file-helper callbacks print through printLine, which honours the echo switch, and each command
 * method returns null and reports failures as ScriptCommandException.
 */
package com.elrorio.parse;

import com.elrorio.FileCopiedEvent;
import com.elrorio.FileDeletedEvent2;
import com.elrorio.FileListener;
import com.elrorio.FileMovedEvent;
import com.elrorio.FileWatcherConfig;
import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.inet.events.ClientConnectEvent;
import com.elrorio.inet.events.ClientCopyEvent;
import com.elrorio.inet.events.ClientErrorEvent;
import com.elrorio.inet.events.ClientEventListener;
import com.elrorio.inet.events.ClientListEvent;
import com.elrorio.inet.events.ClientLoginEvent;
import com.elrorio.inet.events.ClientMessageEvent;
import com.elrorio.inet.events.ClientMoveEvent;
import com.elrorio.inet.events.ClientNoticeEvent;
import com.elrorio.inet.events.ClientProgressEvent;
import com.elrorio.inet.events.ClientStatusEvent;
import com.elrorio.inet.events.ClientTransferEvent;
import com.elrorio.inet.ftp2.Connection2;
import com.elrorio.inet.ftp2.ConnectEvent;
import com.elrorio.inet.ftp2.CopyEvent;
import com.elrorio.inet.ftp2.DirectoryEvent;
import com.elrorio.inet.ftp2.ErrorEvent2;
import com.elrorio.inet.ftp2.EventVisitor;
import com.elrorio.inet.ftp2.ListEvent;
import com.elrorio.inet.ftp2.LoginEvent;
import com.elrorio.inet.ftp2.MoveEvent;
import com.elrorio.inet.ftp2.NoticeEvent;
import com.elrorio.inet.ftp2.ProgressEvent;
import com.elrorio.inet.ftp2.RenameEvent;
import com.elrorio.inet.ftp2.ResponseEvent;
import com.elrorio.inet.ftp2.StatusEvent2;
import com.elrorio.inet.ftp2.TransferEvent;
import com.elrorio.inet.ftp2.UrlEvent;
import com.elrorio.inet.r.FtpsClient;
import com.elrorio.inet.hostkeys.SftpConnectionSettings;
import com.elrorio.util.PasswordField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

public class ScriptRunner implements NodeVisitor, FileListener, EventVisitor, ClientEventListener{
    // configuration parameters
    private Object client; // RemoteFileClient, Connection2, FtpsClient
    private String host;
    private String user;
    private String password;
    /**
     * Set only through setKeyFile, after an existence check, and read only by createHttpClient.
     */
    private String keyFile;
    /**
     * -1 means no port was given, so the create methods leave the client's own default port in
     * place.
     */
    private int port = -1;
    /**
     * In seconds; the create methods multiply by 1000, so the default 60 reaches the client as
     * 60000.
     */
    private int timeout = 60;
    /**
     * Target of printLine and of client logging; setLogFile swaps in a file stream, and close
     * closes it unless it is still System.out.
     */
    private PrintStream output = System.out;
    private boolean echoEnabled = true;
    /**
     * Changed by setPassiveMode after its check; none of the create methods here pass it to a
     * client.
     */
    private boolean passiveMode = false;
    /**
     * Read by createClient at each connect to choose the client type by prefix; the static table
     * is filled at class load, before this initializer runs.
     */
    private String protocol = strings[29];
    private boolean retryEnabled = true;
    /**
     * Reaches a client only through the setMode command, and only when a client already exists.
     */
    private String mode = strings[28];
    /**
     * Base for resolving relative local names in delete, rename and upload commands, and handed to
     * each client when it is created; null means names are used as given.
     */
    private File directory = null;
    private String logFile;
    /**
     * Holds script variables and every applied setting, all as String values, so a setting such as
     * the host can be expanded like any variable.
     */
    private Hashtable variables = new Hashtable();
    private FileWatcherConfig fileOps = new FileWatcherConfig();

    /**
     * Registers this runner with the local file helper so its copy, move and delete operations can
     * report to the onFile callbacks.
     */
    public ScriptRunner() {
        /* register myself as a FileListener */
        fileOps.addListener(this);
    }

    /**
     * Hashtable rejects null names and values with NullPointerException, so a missing value fails
     * here; the command methods wrap that as ScriptCommandException.
     */
    public void putVariable(String name, String value) {
        variables.put(name, value);
    }

    public String getVariable(String name) {
        return (String)variables.get(name);
    }

    /**
     * Every command argument passes through here: enclosing delimiters go first, then references
     * are replaced and escapes resolved; null stays null.
     */
    private String expandValue(String value) {
        return expandVariables(stripQuotes(value));

    }

    /**
     * Returns the text inside a matching pair of enclosing delimiters, or the value unchanged when
     * it is not wrapped; null returns null.
     */
    public static String stripQuotes(String value) {
        String temp = null;
        if(value != null) {
            // strip the enclosing delimiters from the value
            if ((value.startsWith("") && value.endsWith("")) ||
                (value.startsWith("") && value.endsWith(""))) {
                // Needed so substring(1, length - 1) is never reversed; a wrapped value of five
                // characters keeps characters 1 through 3, while one of two or fewer yields an
                // empty string.
                if(value.length() > 2) {
                    temp = value.substring(1, value.length() - 1);
                } else {
                    temp = "";
                }
            } else {
                temp = value;
            }
        }

        return temp;


    }

    /**
     * Copies the current fields into a new Connection2; host, user, password, port, timeout and
     * retry changed later reach only the next client built.
     */
    public void createFtpClient() {
        Connection2 conn = new Connection2();
        // Registering first lets the client's events reach this runner's callbacks.
        conn.addListener(this);
        conn.setHost(host);
        conn.setUser(user);
        conn.setPassword(password);
        if (port != -1) {
            conn.setPort(port);
        }
        conn.setTimeout(timeout * 1000);
        conn.setEchoEnabled(echoEnabled);
        conn.setOutput(output);
        // Passed only when set, so the client otherwise keeps its own local default.
        if (directory != null) {
            conn.setLocalDirectory(directory);
        }
        conn.setRetryEnabled(retryEnabled);
        client = conn;
    }

    /**
     * The security mode is picked by exact match against four protocol keywords, two of which
     * select the default; any other protocol keeps whatever the FtpsClient starts with.
     */
    public void createSftpClient() {
        FtpsClient sftp = new FtpsClient();
        if (protocol.equals(strings[13]) || protocol.equals(strings[73])) {
            sftp.setSecurityMode(FtpsClient.DEFAULT_SECURITY);
        } else if (protocol.equals(strings[74])) {
            sftp.setSecurityMode(FtpsClient.ALTERNATE_SECURITY);
        } else if (protocol.equals(strings[72])) {
            sftp.setSecurityMode(FtpsClient.EXTENDED_SECURITY);
        }


        sftp.addListener(this);
        sftp.setHost(host);
        sftp.setUser(user);
        sftp.setPassword(password);
        if (port != -1) {
            sftp.setPort(port);
        }
        sftp.setTimeout(timeout * 1000);
        sftp.setEchoEnabled(echoEnabled);
        sftp.setOutput(output);
        if (directory != null) {
            sftp.setLocalDirectory(directory);
        }
        sftp.setRetryEnabled(retryEnabled);
        client = sftp;
    }

    /**
     * Host, user, password, optional key file and port travel in a settings object given to the
     * RemoteFileClient constructor; the remaining options are set on the client afterwards, and
     * output goes through setLogStream.
     */
    public void createHttpClient() {
        SftpConnectionSettings settings = new SftpConnectionSettings(host, user, password);
        if (keyFile != null) {
            settings.setKeyFile(new File(keyFile));
        }
        if (port != -1) {
            settings.setPort(port);
        }
        RemoteFileClient conn = new RemoteFileClient(settings);
        conn.addListener(this);
        conn.setTimeout(timeout * 1000);
        conn.setEchoEnabled(echoEnabled);
        conn.setLogStream(output);
        if (directory != null) {
            conn.setLocalDirectory(directory);
        }
        client = conn;
    }

    /**
     * Clearing first means a create method that throws leaves no earlier client in place. The
     * strings[12] prefix is tested before strings[13], and any protocol matching neither prefix
     * gets a Connection2.
     */
    public void createClient() {
        client = null;
        if (protocol.startsWith(strings[12])) {
            createHttpClient();
        } else if (protocol.startsWith(strings[13])) {
            createSftpClient();
        } else {
            // default is FTP
            createFtpClient();
        }
    }

    /**
     * Visitor hooks for nodes that need no action; returning null matches every other command.
     */
    public Object ignoreSettings(AstNode astNode, Object obj) {
        return null;
    }

    public Object ignoreNoOp(EmptyNode emptyNode, Object obj) {
        return null;
    }

    public Object ignoreEmpty(EmptyCommand emptyCommand, Object obj) {
        return null;
    }


    /**
     * Runs a local program and echoes its output line by line through printLine.
     */
    public Object runProcess(RunProcessCommand runProcessCommand, Object obj) throws ScriptCommandException {
        // Lowercased so the OS prefix test is case-insensitive.
        String OS_NAME = System.getProperty(strings[68]).toLowerCase();
        String cmd = expandValue(runProcessCommand.getValue());
        // On a matching OS, a fixed prefix is prepended unless the command already starts with
        // another fixed text.
        if (OS_NAME.startsWith(strings[71]) && !cmd.startsWith(strings[70])) {
            cmd = strings[69] + cmd;
        }
        Runtime runTime = Runtime.getRuntime();
        try {
            // Runtime.exec(String) splits the command on whitespace with no quote handling, so an
            // argument containing spaces becomes several arguments.
            Process process = runTime.exec(cmd);
            int res = -1;
            // Output is read only after the process ends, and all of stdout is printed before any
            // of stderr, so their original interleaving is lost.
            process.waitFor();
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            // read the output from the command
            String temp = stdout.readLine();
            while (temp != null) {
                printLine(temp);
                temp = stdout.readLine();
            }

            // read any errors from the attempted command
            temp = stderr.readLine();
            while (temp != null) {
                printLine(temp);
                temp = stderr.readLine();
            }
            res = process.exitValue();
            return null;
        } catch (Exception ex) {
            // The message quotes the unexpanded command text from the node, not the expanded cmd.
            throw new ScriptCommandException(strings[67] +
                runProcessCommand.getValue() + strings[66] + ex.getMessage(), ex);
        }
    }


    /**
     * Both paths are used as given, not resolved against directory as the delete and upload
     * commands do.
     */
    public Object copyFile(CopyFileCommand copyFileCommand, Object obj) throws ScriptCommandException {
        File source = new File(expandValue(copyFileCommand.getName()));
        File target = new File(expandValue(copyFileCommand.getLabel()));
        try {
            fileOps.copy(source, target);
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[79] + source + strings[2] + ex.getMessage(), ex);
        }
    }

    /**
     * Like copyFile, paths are not resolved against directory.
     */
    public Object moveFile(MoveFileCommand moveFileCommand, Object obj) throws ScriptCommandException {
        File source = new File(expandValue(moveFileCommand.getSource()));
        File target = new File(expandValue(moveFileCommand.getTarget()));
        try {
            fileOps.move(source, target);
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[49] + source + strings[2] + ex.getMessage(), ex);
        }
    }

    /**
     * Only Connection2 and FtpsClient take the target; for a RemoteFileClient a fixed message is
     * printed instead.
     */
    public Object setRemoteTarget(SetRemoteTargetCommand setCommand, Object obj) throws ScriptCommandException {
        String remoteTarget = expandValue(setCommand.getTarget());
        try {
            if (client instanceof Connection2) {
                ((Connection2)client).setRemoteTarget(remoteTarget);
            }
            if (client instanceof RemoteFileClient) {
                printLine(strings[75]);
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient)client).setRemoteTarget(remoteTarget);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[76] + remoteTarget + strings[2] +
                    ex.getMessage(), ex);
        }
    }

    /**
     * Nothing appears when echo is off, since printLine gates all output.
     */
    public Object echoText(EchoTextCommand echoTextCommand, Object obj) throws ScriptCommandException {
        try {
            printLine(expandValue(echoTextCommand.getValue()));
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(ex.getMessage(), ex);
        }
    }

    /**
     * The raw value is stored unexpanded; because expandVariables rescans after each substitution,
     * references inside it are resolved each time the variable is used.
     */
    public Object setVariable(SetVariableCommand setVariableCommand, Object obj)
            throws ScriptCommandException {
        try {
            // set variable
            putVariable(setVariableCommand.getName(), setVariableCommand.getValue());
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(ex.getMessage(), ex);
        }
    }
    /**
     * Stored exactly as setVariable stores it, so a later set of the same name replaces it.
     */
    public Object setConstant(SetConstantCommand setConstantCommand, Object obj)
            throws ScriptCommandException {
        try {
            // set variable
            putVariable(setConstantCommand.getName(), setConstantCommand.getValue());
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(ex.getMessage(), ex);
        }
    }
    /**
     * The prompt goes to System.out rather than output so it stays visible when logging to a file;
     * the label goes through applySetting, so prompting for a setting name configures it.
     */
    public Object promptInput(PromptInputCommand promptInputCommand, Object obj) throws ScriptCommandException {
        try {
            String label = promptInputCommand.getLabel();
            String prompt = expandValue(promptInputCommand.getName());
            // A new reader wraps System.in on each call.
            BufferedReader din = new BufferedReader(new InputStreamReader(System.in));
            System.out.print(prompt);
            String value = din.readLine();
            applySetting(label, value);

            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(ex.getMessage(), ex);
        }
    }


    /**
     * The char array from PasswordField is turned into a String and applied like promptInput, so
     * it can land in password and in the variable table.
     */
    public Object promptPassword(PromptPasswordCommand promptPasswordCommand, Object obj) throws ScriptCommandException {
        try {
            String label = promptPasswordCommand.getLabel();
            String prompt = expandValue(promptPasswordCommand.getName());
            PasswordField paswdField = new PasswordField();
            String paswd = String.valueOf(paswdField.getPassword(System.in, prompt));
            applySetting(label, paswd);

            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(ex.getMessage(), ex);
        }
    }

    /**
     * Only the value is expanded; the option name is matched literally.
     */
    public Object setOption(SetOptionCommand setOptionCommand, Object obj) throws ScriptCommandException {
        try {
            // set variable
            applySetting(setOptionCommand.getName(), expandValue(setOptionCommand.getValue()));
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(ex.getMessage(), ex);
        }
    }

    /**
     * Known names go to their setters; other names are tried as an integer and then as boolean
     * text. The raw value is stored last, so for a port given as 0021 applyIntSetting sets 21 and
     * stores 21, then this overwrites the variable with 0021.
     */
    private void applySetting(String property, String value) throws ScriptCommandException {
        if (property.equals(strings[85]))
        {
            setHost(value);
        }
        else if (property.equals(strings[88]))
        {
            setUser(value);
        }
        else if (property.equals(strings[90]))
        {
            setPassword(value);
        }
        else if (property.equals(strings[87]))
        {
            setLogFile(value);
        }
        else if (property.equals(strings[84]))
        {
            setKeyFile(value);
        }
        else if (property.equals(strings[86]))
        {
            applyLineEnding(value);
        }
        else if (property.equals(strings[89]))
        {
            // Passive mode follows the protocol: on for the two prefixes createClient routes to
            // RemoteFileClient or FtpsClient, off otherwise; enabling it can throw from
            // setPassiveMode.
            setProtocol(value);

            if (value.startsWith(strings[13]) || value.startsWith(strings[12])) {
                setPassiveMode(true);
            } else {
                setPassiveMode(false);
            }
        }
        else
        {
        	// attempt to determine any integer values
            try
            {
                // A value that isn't a whole number throws here and is skipped; any exception from
                // applyIntSetting is swallowed the same way.
                applyIntSetting(property, Integer.parseInt(value));
            }
            catch (Exception ex)
            {
                // continue setting the variable as a string variable
            }
            // attempt to determine any boolean settings
            if (value.equals(strings[18]) || value.equals(strings[17]))
            {
                // Only the exact boolean keywords reach this, so near variants are just stored as
                // text.
                applyBooleanSetting(property, Boolean.valueOf(value).booleanValue());
            }
        }
        // Also runs for the known names, so a host or user value is readable as a variable
        // afterwards.
        putVariable(property, value);
    }

    private void applyBooleanSetting(String property, boolean value)
            throws ScriptCommandException
    {
        // Whether set true or false, this flag also forces the protocol to the prefix createClient
        // maps to createHttpClient, so the next connect builds a RemoteFileClient.
        if (property.equals(strings[15]))
        {
            setPassiveMode(value);
            setProtocol(strings[12]);
        }
        else if (property.equals(strings[16]))
        {
            setEchoEnabled(value);
        }
        else if (property.equals(strings[14]))
        {
            setRetryEnabled(value);
        }
        // Stores the canonical text from Boolean.toString, not the caller's spelling.
        putVariable(property, new Boolean(value).toString());
    }

    /**
     * Only the names mapped to setPort and setTimeout change a field; every name is still stored,
     * in plain decimal, so 007 is kept as 7.
     */
    public void applyIntSetting(String property, int value)
    {
        if (property.equals(strings[59]))
        {
            setPort(value);
        }
        else if (property.equals(strings[58]))
        {
            setTimeout(value);
        }
        putVariable(property, Integer.toString(value));
    }

    /**
     * Boolean text is tested first, then integers, and each returns early, so only other values
     * reach applySetting. A value of 8080 given for the host name therefore goes to
     * applyIntSetting, which does not know that name, and the host field stays unchanged.
     */
    public Object setValue(SetValueCommand setValueCommand, Object obj)
            throws ScriptCommandException
    {
        String property = setValueCommand.getName();
        String value = expandValue(setValueCommand.getValue());
        try
        {
            if (isBooleanText(value))
            {
                applyBooleanSetting(property, Boolean.valueOf(value).booleanValue());
                return null;
            }
            if (isInteger(value))
            {
                applyIntSetting(property, Integer.parseInt(value));
                return null;
            }
            applySetting(property, value);
        }
        catch (Exception ex)
        {
            throw new ScriptCommandException(ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * For example 42 gives true, 4.2 false, 3000000000 false because it exceeds int range, and
     * null false because parseInt throws on it.
     */
    private boolean isInteger(String value) {
        boolean retVal = true;
        try {
            Integer.parseInt(value);
        } catch (Exception ex) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Exact, case-sensitive match against the two boolean keywords; null gives false.
     */
    private boolean isBooleanText(String temp) {
        if (temp != null)
        {
            if (temp.equals(strings[18]) || temp.equals(strings[17]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the name to the current client at once, unlike setUser, which only changes the field
     * for the next client.
     */
    public Object setUsername(SetUsernameCommand setUsernameCommand, Object obj)
            throws ScriptCommandException
    {
        String username = expandValue(setUsernameCommand.getValue());
        try
        {
            if (client instanceof Connection2)
            {
                ((Connection2)client).sendUser(username);
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).sendUser(username);
            }
            if (client instanceof FtpsClient)
            {
                ((FtpsClient)client).sendUser(username);
            }
            return null;

        }
        catch (Exception ex)
        {
            throw new ScriptCommandException(strings[65] + username +
                    strings[2] + ex.getMessage(), ex);
        }
    }


    public Object setLocalFile(SetLocalFileCommand setLocalFileCommand, Object obj)
            throws ScriptCommandException {
        // Updated before forwarding, so it governs path resolution and future clients even when no
        // client exists or forwarding fails.
        directory = new File(expandValue(setLocalFileCommand.getPath()));
        try {
            if (client instanceof Connection2) {
                ((Connection2) client).setLocalDirectory(directory);
            }
            if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).setLocalDirectory(directory);
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient) client).setLocalDirectory(directory);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(ex.getMessage(), ex);
        }
    }


    /**
     * A new client is built from the current fields on every connect, replacing any earlier object
     * in client.
     */
    public Object connect(ConnectCommand connectCommand, Object obj) throws ScriptCommandException {
        createClient();
        try {
            if (client instanceof Connection2) {
                ((Connection2) client).connect();
            }
            if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).connect();
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient) client).connect();
            }
            return null;
        } catch (Exception ex) {
            // The stack trace goes to standard error before the failure is wrapped.
            ex.printStackTrace();
            throw new ScriptCommandException(strings[63] +
                    ex.getMessage(), ex);
        }
    }


    /**
     * The client object is kept after disconnecting; the next connect replaces it.
     */
    public Object disconnect(DisconnectCommand disconnectCommand, Object obj) throws ScriptCommandException {
        try {
            if (client instanceof Connection2) {
                ((Connection2) client).disconnect();
            }
            if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).disconnect();
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient) client).disconnect();
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[57] +
                    ex.getMessage(), ex);
        }
    }


    /**
     * RemoteFileClient names this operation changeDirectory; the other two use changeRemoteDir.
     */
    public Object changeRemoteDir(ChangeRemoteDirCommand changeRemoteDirCommand, Object obj)
            throws ScriptCommandException {
        String path = expandValue(changeRemoteDirCommand.getPath());
        try {
            if (client instanceof Connection2) {
                ((Connection2) client).changeRemoteDir(path);
            }
            if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).changeDirectory(path);
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient) client).changeRemoteDir(path);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[46] + path + strings[2] +
                    ex.getMessage(), ex);
        }
    }


    /**
     * Flags can only be switched on here; the value passed is always true.
     */
    public Object setFlag(SetFlagCommand setFlagCommand, Object obj) throws ScriptCommandException {
        String flag = expandValue(setFlagCommand.getFlag());
        try {
            if (client instanceof Connection2) {
                ((Connection2) client).setFlag(flag, true);
            }
            if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).setFlag(flag, true);
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient) client).setFlag(flag, true);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[80] +
                    flag + strings[2] + ex.getMessage(), ex);
        }
    }


    /**
     * Lookup order: with directory /data and name logs, /data/logs if it exists, else logs
     * relative to the working directory if it exists, else deleteMatching over /data with logs as
     * the pattern. With no directory, the name as given is tried, then deleteMatching with a null
     * base.
     */
    public Object deleteLocalPath(ValueNode valueNode, Object obj) throws ScriptCommandException {
        File targetDirectory = null;
        String dirToDelete = expandValue(valueNode.getValue());
        try {
            if (directory != null) {
                targetDirectory = new File(directory, dirToDelete);
                if (targetDirectory.exists()) {
                    fileOps.delete(targetDirectory);
                } else {
                    targetDirectory = new File(dirToDelete);
                    if (targetDirectory.exists()) {
                        fileOps.delete(targetDirectory);
                    } else {
                        fileOps.deleteMatching(directory, dirToDelete);
                    }
                }
            } else {
                targetDirectory = new File(dirToDelete);
                if (targetDirectory.exists()) {
                    fileOps.delete(targetDirectory);
                } else {
                    fileOps.deleteMatching(null, dirToDelete);
                }
            }
            return null;
        } catch (Exception ex) {
            // Names the last candidate tried, which was assigned before any call that can throw.
            throw new ScriptCommandException(strings[78] + targetDirectory.getAbsolutePath() + strings[2] +
                    ex.getMessage(), ex);
        }
    }

    /**
     * Unlike deleteLocalPath there is no pattern fallback: when the name is missing under
     * directory it is deleted as given, leaving a missing file for fileOps.delete to report. Only
     * IOException is wrapped; other exceptions pass through unchanged.
     */
    public Object deleteLocalFile(NameNode nameNode, Object obj) throws ScriptCommandException {
        File source = null;
        String fileToDelete = expandValue(nameNode.getName());
        try {
            if (directory != null) {
                source = new File(directory, fileToDelete);
                if (source.exists()) {
                    fileOps.delete(source);
                } else {
                    source = new File(fileToDelete);
                    fileOps.delete(source);
                }
            } else {
                source = new File(fileToDelete);
                fileOps.delete(source);
            }
            return null;
        } catch (IOException e) {
            throw new ScriptCommandException(strings[56] + source +
                    strings[2] + e.getMessage(), e);
        }
    }

    /**
     * RemoteFileClient calls this deleteDirectory; the other two use removeRemoteDir.
     */
    public Object removeRemoteDir(RemoveRemoteDirCommand removeRemoteDirCommand, Object obj)
            throws ScriptCommandException {
        String path = expandValue(removeRemoteDirCommand.getValue());
        try {
            if (client instanceof Connection2) {
                ((Connection2) client).removeRemoteDir(path);
            }
            if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).deleteDirectory(path);
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient) client).removeRemoteDir(path);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[60] +
                    path + strings[2] + ex.getMessage(), ex);
        }
    }

    /**
     * RemoteFileClient uses deleteFile; the other two use deleteRemoteFile.
     */
    public Object deleteRemoteFile(DeleteRemoteFileCommand deleteRemoteFileCommand, Object obj)
            throws ScriptCommandException {
        String fileName = expandValue(deleteRemoteFileCommand.getValue());
        try {
            if (client instanceof Connection2) {
                ((Connection2) client).deleteRemoteFile(fileName);
            }
            if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).deleteFile(fileName);
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient) client).deleteRemoteFile(fileName);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[53] +
                    fileName + strings[2] + ex.getMessage(), ex);
        }
    }

    public Object createRemoteDir(CreateRemoteDirCommand createRemoteDirCommand, Object obj)
            throws ScriptCommandException {
        String path = expandValue(createRemoteDirCommand.getValue());
        try {
            if (client instanceof Connection2) {
                ((Connection2) client).createRemoteDir(path);
            }
            if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).createDirectory(path);
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient) client).createRemoteDir(path);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[35] + ex.getMessage(), ex);
        }
    }

    /**
     * The local source is taken under directory when it exists there, otherwise as given; a blank
     * or missing target uploads under the file's own name.
     */
    public Object uploadFile(UploadFileCommand uploadFileCommand, Object obj)
            throws ScriptCommandException {
        String source = expandValue(uploadFileCommand.getSource());
        String target = expandValue(uploadFileCommand.getTarget());
        File file = null;
        try {
            if (client instanceof Connection2) {
                Connection2 ftp = (Connection2) client;
                if (directory != null) {
                    file = new File(directory, source);
                    if (!file.exists()) {
                        file = new File(source);
                    }
                } else {
                    file = new File(source);
                }
                if (target == null || target.trim().length() == 0) {
                    ftp.upload(file, true);
                } else {
                    ftp.upload(file, target, true);
                }
            } else if (client instanceof RemoteFileClient) {
                RemoteFileClient ftp = (RemoteFileClient) client;
                if (directory != null) {
                    file = new File(directory, source);
                    if (!file.exists()) {
                        file = new File(source);
                    }
                } else {
                    file = new File(source);
                }
                if (target == null || target.trim().length() == 0) {
                    ftp.uploadFile(file, true);
                } else {
                    ftp.uploadEntry(file, target, true);
                }
            } else if (client instanceof FtpsClient) {
                FtpsClient sftp = (FtpsClient) client;
                if (directory != null) {
                    file = new File(directory, source);
                    if (!file.exists()) {
                        file = new File(source);
                    }
                } else {
                    file = new File(source);
                }
                if (target == null || target.trim().length() == 0) {
                    sftp.upload(file, true);
                } else {
                    sftp.upload(file, target, true);
                }
            } else {
                // This exception is caught by the catch below and wrapped again, so its text
                // appears after the upload message prefix.
                throw new ScriptCommandException(strings[39]);
            }
            return null;

        } catch (Exception ex) {
            throw new ScriptCommandException(strings[38] +
                    source + strings[2] + ex.getMessage(), ex);

        }
    }

    /**
     * Resolves the source the same way as uploadFile but calls each client's uploadFile and
     * uploadFileTo, which take no extra flag.
     */
    public Object writeFile(WriteFileCommand writeFileCommand, Object obj)
            throws ScriptCommandException {
        String source = expandValue(writeFileCommand.getSource());
        String target = expandValue(writeFileCommand.getTarget());
        File file = null;
        try {
            if (client instanceof Connection2) {
                Connection2 ftp = (Connection2) client;
                if (directory != null) {
                    file = new File(directory, source);
                    if (!file.exists()) {
                        file = new File(source);
                    }
                } else {
                    file = new File(source);
                }
                if (target == null || target.trim().length() == 0) {
                    ftp.uploadFile(file);
                } else {
                    ftp.uploadFileTo(file, target);
                }
            } else if (client instanceof RemoteFileClient) {
                RemoteFileClient ftp = (RemoteFileClient) client;
                if (directory != null) {
                    file = new File(directory, source);
                    if (!file.exists()) {
                        file = new File(source);
                    }
                } else {
                    file = new File(source);
                }
                if (target == null || target.trim().length() == 0) {
                    ftp.uploadFile(file);
                } else {
                    ftp.uploadFileTo(file, target);
                }
            } else if (client instanceof FtpsClient) {
                FtpsClient sftp = (FtpsClient) client;
                if (directory != null) {
                    file = new File(directory, source);
                    if (!file.exists()) {
                        file = new File(source);;
                    }
                } else {
                    file = new File(source);
                }
                if (target == null || target.trim().length() == 0) {
                    sftp.uploadFile(file);
                } else {
                    sftp.uploadFileTo(file, target);
                }
            } else {
                throw new ScriptCommandException(strings[37]);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[36] +
                    file.getAbsolutePath() + strings[2] + ex.getMessage(), ex);

        }
    }

    /**
     * Resolves the name as a local File, under directory when it exists there, and passes it to
     * the client's removeFile.
     */
    public Object removeFileEntry(RemoveFileEntryCommand removeFileEntryCommand, Object obj)
            throws ScriptCommandException {
        String source = expandValue(removeFileEntryCommand.getSource());
        File file = null;
        try {
            if (client instanceof Connection2) {
                Connection2 ftp = (Connection2) client;
                if (directory != null) {
                    file = new File(directory, source);
                    if (!file.exists()) {
                        file = new File(source);
                    }
                } else {
                    file = new File(source);
                }
                ftp.removeFile(file);
            } else if (client instanceof RemoteFileClient) {
                RemoteFileClient ftp = (RemoteFileClient) client;
                if (directory != null) {
                    file = new File(directory, source);
                    if (!file.exists()) {
                        file = new File(source);
                    }
                } else {
                    file = new File(source);
                }
                ftp.removeFile(file);
            } else if (client instanceof FtpsClient) {
                FtpsClient sftp = (FtpsClient) client;
                if (directory != null) {
                    file = new File(directory, source);
                    if (!file.exists()) {
                        file = new File(source);
                    }
                } else {
                    file = new File(source);
                }
                sftp.removeFile(file);
            } else {
                throw new ScriptCommandException(strings[82]);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[83] +
                    file.getAbsolutePath() + strings[2] + ex.getMessage(), ex);
        }
    }

    /**
     * Unlike changeRemoteDir, this throws when no client exists; that exception is wrapped again
     * by the catch.
     */
    public Object changeDirectory(ChangeDirectoryCommand changeDirectoryCommand, Object obj)
            throws ScriptCommandException {
        String dir = expandValue(changeDirectoryCommand.getValue());
        try {
            if (client instanceof Connection2) {
                ((Connection2) client).changeDirectory(dir);
            } else if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).changeDirectory(dir);
            } else if (client instanceof FtpsClient) {
                ((FtpsClient) client).changeDirectory(dir);
            } else {
                throw new ScriptCommandException(strings[44]);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[43] + ex.getMessage(), ex);
        }
    }

    public Object setMode(SetModeCommand setModeCommand, Object obj)
            throws ScriptCommandException {
        // Stored even when no client exists, but the create methods do not pass it on, so a mode
        // set before connect does not reach the client that connect builds.
        mode = expandValue(setModeCommand.getValue());
        try {
            if (client != null) {
                if (client instanceof Connection2) {
                    // Only the two mode keywords cause a client call; any other text is stored and
                    // has no further effect. strings[28] is also the initial mode.
                    if (mode.equals(strings[47])) {
                        ((Connection2) client).setAlternateMode();
                    }
                    if (mode.equals(strings[28])) {
                        ((Connection2) client).setDefaultMode();
                    }
                }
                if (client instanceof RemoteFileClient) {
                    if (mode.equals(strings[47])) {
                        ((RemoteFileClient) client).setTextMode();
                    }
                    if (mode.equals(strings[28])) {
                        ((RemoteFileClient) client).setBinaryMode();
                    }
                }
                if (client instanceof FtpsClient) {
                    if (mode.equals(strings[47])) {
                        ((FtpsClient) client).setAlternateMode();
                    }
                    if (mode.equals(strings[28])) {
                        ((FtpsClient) client).setDefaultMode();
                    }
                }
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[48] + ex.getMessage(), ex);
        }
    }


    /**
     * Renames a local file with File.renameTo, which reports most failures by returning false;
     * that false is turned into an exception naming both names.
     */
    public Object renameFile(RenameFileCommand renameFileCommand, Object obj) throws ScriptCommandException {
        File source = null;
        boolean renameResult = false;

        String oldFileName = expandValue(renameFileCommand.getName());
        String newFileName = expandValue(renameFileCommand.getLabel());
        try {
            // When the source exists under directory, both names resolve there; otherwise both are
            // used as given, relative to the working directory.
            if (directory != null) {
                source = new File(directory, oldFileName);
                File target = new File(directory, newFileName);
                if (source.exists()) {
                    renameResult = source.renameTo(target);
                } else {
                    source = new File(oldFileName);
                    new File(newFileName);
                    renameResult = source.renameTo(new File(newFileName));
                }
            } else {
                source = new File(oldFileName);
                renameResult = source.renameTo(new File(newFileName));
            }
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[3] + source.getAbsolutePath() +
                strings[2] + ex.getMessage(), ex);
        }
        if (!renameResult) {
            throw new ScriptCommandException(strings[1] + oldFileName +
                    strings[4] + newFileName);
        }

        return null;
    }


    public Object setPermissions(SetPermissionsCommand setPermissionsCommand, Object obj)
            throws ScriptCommandException {
        String flag = expandValue(setPermissionsCommand.getFlag());
        String flagValue = expandValue(setPermissionsCommand.getFlagValue());
        try {
            if (client instanceof Connection2) {
                ((Connection2) client).setPermissions(flag, flagValue);
            }
            if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).setPermissions(flag, flagValue);
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient) client).setPermissions(flag, flagValue);
            }
            return null;
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[62] +
                    flag + strings[2] + ex.getMessage(), ex);
        }
    }

    /**
     * A null flag asks RemoteFileClient and FtpsClient for their default query instead.
     */
    public Object queryValue(TitleNode titleNode, Object obj)
            throws ScriptCommandException {
        String flag = expandValue(titleNode.getTitle());
        String response = null;
        try {
            if (client instanceof Connection2) {
                if (flag != null) {
                    response = ((Connection2) client).queryValue(flag);
                } else {
                    response = ((Connection2) client).queryValue(flag);
                }
            } else if (client instanceof RemoteFileClient) {
                if (flag != null) {
                    response = ((RemoteFileClient) client).queryValue(flag);
                } else {
                    response = ((RemoteFileClient) client).queryDefault();
                }
            } else if (client instanceof FtpsClient) {
                if (flag != null) {
                    response = ((FtpsClient) client).queryValue(flag);
                } else {
                    response = ((FtpsClient) client).queryDefault();
                }
            }
        } catch (Exception ex) {
            throw new ScriptCommandException(strings[41] + ex.getMessage(), ex);
        }
        // Runs after the try, so with no client the response stays null and println prints the
        // text null when echo is on.
        printLine(response);

        return null;
    }


    public Object pauseSeconds(PauseCommand pauseCommand, Object obj)
            throws ScriptCommandException {
        int seconds = pauseCommand.getSeconds();
        try {
            // Interruption ends the pause early without error. A negative count makes Thread.sleep
            // throw IllegalArgumentException, and the int product wraps for counts above 2147483.
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException ie) {
        }
        return null;
    }


    public boolean isEchoEnabled() {
        return echoEnabled;
    }


    public String getHost() {
        return host;
    }


    public File getDirectory() {
        return directory;
    }


    public String getLogFile() {
        return logFile;
    }


    public String getMode() {
        return mode;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns -1 while no port has been set.
     */
    public int getPort() {
        return port;
    }


    public boolean isPassiveMode() {
        return passiveMode;
    }

    public String getUser() {
        return user;
    }

    /**
     * Stored first so printLine obeys it even if forwarding fails; forwarding errors are only
     * printed, never thrown.
     */
    public void setEchoEnabled(boolean echoEnabled) {
        this.echoEnabled = echoEnabled;
        if (client != null) {
            try {
                if (client instanceof Connection2) {
                    ((Connection2) client).setEchoEnabled(this.echoEnabled);
                }
                if (client instanceof RemoteFileClient) {
                    ((RemoteFileClient) client).setEchoEnabled(this.echoEnabled);
                }
                if (client instanceof FtpsClient) {
                    ((FtpsClient) client).setEchoEnabled(this.echoEnabled);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only the field changes; an existing client keeps its host until the next connect.
     */
    public void setHost(String string) {
        host = string;
    }

    /**
     * Applies only to an existing RemoteFileClient and is not remembered, so the client built by
     * the next connect does not get it; three keyword values are recognised and anything else is
     * ignored.
     */
    public void applyLineEnding(String lineTerminator) {
        if (client instanceof RemoteFileClient) {
            if (lineTerminator.equals(strings[34])) {
                ((RemoteFileClient) client).setLineTerminator(strings[31]);
            }
            if (lineTerminator.equals(strings[32])) {
                ((RemoteFileClient) client).setLineTerminator("\r");
            }
            if (lineTerminator.equals(strings[33])) {
                ((RemoteFileClient) client).setLineTerminator("\n");
            }
        }
    }

    public void setDirectory(File file) {
        directory = file;
    }

    /**
     * FileOutputStream replaces any existing file content; on success, output and the current
     * client's log stream switch to the new file.
     */
    public void setLogFile(String logFile) throws ScriptCommandException {
        this.logFile = logFile;
        File file = new File(this.logFile);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(new File(this.logFile));

        } catch (FileNotFoundException fnf) {
            // When the file can't be opened, directories are created at that path, and failure to
            // create them is reported.
            boolean val = file.mkdirs();
            if (!val) {
                throw new ScriptCommandException(strings[52] + file.getAbsolutePath());
            }
        } catch (IOException ie) {
            throw new ScriptCommandException(strings[52] + file.getAbsolutePath());
        }
        setOutput(new PrintStream(fout));
    }


    /**
     * Forwarded to an existing client, and picked up by any client created later.
     */
    public void setOutput(PrintStream out) {
        output = out;

        if (client != null) {
            if (client instanceof Connection2) {
                ((Connection2) client).setOutput(output);
            }
            if (client instanceof RemoteFileClient) {
                ((RemoteFileClient) client).setLogStream(output);
            }
            if (client instanceof FtpsClient) {
                ((FtpsClient) client).setOutput(output);
            }
        }
    }

    /**
     * Only the field changes; unlike the setMode command, no client call is made.
     */
    public void setMode(String string) {
        mode = string;
    }

    /**
     * Only the field changes; the next Connection2 or FtpsClient picks it up.
     */
    public void setRetryEnabled(boolean b) {
        retryEnabled = b;
    }

    public void setPassword(String string) {
        password = string;
    }

    public void setPort(int i) {
        port = i;
    }


    public void setTimeout(int i) {
        timeout = i;
    }

    /**
     * Only enabling is checked: a system property is read and the call throws, leaving the field
     * unchanged, when it starts with any of the five listed prefixes. Disabling always succeeds.
     */
    public void setPassiveMode(boolean b) throws ScriptCommandException {
        if (b) {
            String vers = System.getProperty(strings[27]);
            String[] illegals = {
                strings[21], strings[24],
                strings[23], strings[22],
                strings[26]};
            for (int j = 0; j < illegals.length; j++) {
                if (vers.startsWith(illegals[j])) {
                    throw new ScriptCommandException(strings[20] + vers +
                            strings[25]);
                }

            }
        }

        passiveMode = b;
    }

    public void setUser(String string) {
        user = string;
    }

    /**
     * Each pass finds the first opening marker and a closing position searched from it, replaces
     * the name, which starts two characters after the marker, with its value, and recurses on the
     * whole result, so references inside values are expanded too. Escapes are resolved once no
     * marker is left. An unset name is appended by StringBuffer as the text null, and a value must
     * not refer to itself, directly or through others, or the recursion never ends.
     */
    public String expandVariables(String value)
    {
        if ((value != null)) {
            StringBuffer sb = new StringBuffer();
            int openBracket = value.indexOf(strings[77]);
            int closeBracket = value.indexOf("", value.indexOf(strings[77]));
            if ((openBracket != -1) && (closeBracket != -1))
            {
                sb.append(value.substring(0, openBracket));
                sb.append(getVariable(value.substring(openBracket + 2,
                        closeBracket)));
                sb.append(value.substring(closeBracket + 1));

                return expandVariables(sb.toString());
            }
            sb.append(value);

            return unescape(sb.toString());
        }
        return null;
    }

    /**
     * Backslash followed by r, n or t becomes CR, LF or tab; for example a, backslash, t, b gives
     * a, tab, b. A backslash followed by a quote or another backslash is consumed as one pair, so
     * its second character never starts a new escape.
     */
    public static String unescape(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        try {
            for (int i = 0, len = value.length(); i < len; i++){
               value.charAt(i);
                // A backslash as the last character makes charAt(i + 1) throw; the empty catch
                // then returns the text built so far, which ends before that backslash.
                if ((value.charAt(i) == '\\') && (value.charAt(i + 1) == '"')) {
                    sb.append("");
                    i++;
                } else if ((value.charAt(i) == '\\') && (value.charAt(i + 1) == 'r')) {
                    sb.append("\r");
                    i++;
                } else if ((value.charAt(i) == '\\') && (value.charAt(i + 1) == 'n')) {
                    sb.append("\n");
                    i++;
                } else if ((value.charAt(i) == '\\') && (value.charAt(i + 1) == 't')) {
                    sb.append("\t");
                    i++;
                } else if ((value.charAt(i) == '\\') && (value.charAt(i + 1) == '\\'))
                {
                    sb.append("");
                    i++;
                } else {
                    sb.append(value.charAt(i));
                }
            }
        } catch (Exception ex) {
        }

        return sb.toString();
    }

    /**
     * All user-visible output, including event reports, is dropped while echo is off.
     */
    public void printLine(String s) {
        if (echoEnabled)
            output.println(s);
    }

    /**
     * The onFile callbacks report local copy, delete and move operations registered through
     * fileOps.
     */
    public void onFileCopied(FileCopiedEvent fileCopiedEvent)
    {
        printLine(strings[45] +
                fileCopiedEvent.getSource() + strings[7] + fileCopiedEvent.getTarget());
    }

    public void onFileDeleted(FileDeletedEvent2 event) {
        printLine(strings[61] + event.getFile());
    }

    public void onFileMoved(FileMovedEvent event) {
        printLine(strings[6] +
            event.getSource() + strings[7] + event.getTarget());
    }

    /**
     * The visit methods print selected events; directory, URL, list, response and transfer events
     * are accepted and ignored.
     */
    public void visit(MoveEvent event) {
        printLine(strings[5] + event.getSource());
    }

    public void visit(CopyEvent event) {
        printLine(strings[0] + event.getSource());
    }

    public void visit(LoginEvent event) {
        printLine(strings[30] + event.getUser() + strings[7] + event.getHost());
    }

    public void visit(RenameEvent event) {

        printLine(strings[81] + event.getOldName());
    }

    public void visit(ErrorEvent2 event) {
        printLine(strings[51] + event.getText());
    }

    public void visit(DirectoryEvent event) {

    }

    public void visit(StatusEvent2 event) {
        printLine(strings[19] + event.getReason());
    }

    public void visit(UrlEvent event) {

    }

    public void visit(NoticeEvent event) {
        printLine(strings[50] + event.getNotice());
    }

    /**
     * Connection reports share one format with the ClientConnectEvent handler: host, then address
     * and port set off by fixed separators.
     */
    public void visit(ConnectEvent event) {
        printLine(strings[8] + event.getHost() + strings[9] + event.getAddress()
            + strings[10] + event.getPort() + strings[11]);
    }

    public void visit(ListEvent event) {

    }

    public void visit(ResponseEvent event) {

    }

    public void visit(TransferEvent event) {

    }

    public void visit(ProgressEvent event) {
        printLine(strings[64] +
            event.getName() + strings[9] + event.getBytes()
            + strings[10] + event.getTotal() + strings[11]);
    }

    /**
     * The logEvent handlers mirror the visit handlers for the client event types, sharing the same
     * message prefixes; list and transfer events print nothing.
     */
    public void logEvent(ClientStatusEvent event) {
        printLine(strings[19] + event.getReason());
    }

    public void logEvent(ClientMoveEvent event) {
        printLine(strings[5] + event.getSource());
    }

    public void logEvent(ClientCopyEvent event) {
        printLine(strings[0] + event.getSource());
    }

    public void logEvent(ClientLoginEvent event) {
        printLine(strings[42] +
            event.getUser() + strings[7] + event.getHost());
    }

    public void logEvent(ClientMessageEvent event) {
        printLine(strings[40] + event.getMessage());
    }

    public void logEvent(ClientErrorEvent event) {
        printLine(strings[51] + event.getText());
    }

    public void logEvent(ClientListEvent event) {

    }

    public void logEvent(ClientConnectEvent event) {
        printLine(strings[8] + event.getHost() + strings[9] + event.getAddress()
            + strings[10] + event.getPort() + strings[11]);
    }

    public void logEvent(ClientNoticeEvent event) {
        printLine(strings[50] + event.getNotice());
    }

    public void logEvent(ClientTransferEvent event) {

    }

    public void logEvent(ClientProgressEvent event) {
        printLine(strings[64] +
            event.getName() + strings[9] + event.getBytes()
            + strings[10] + event.getTotal() + strings[11]);
    }

    public String getKeyFile() {
        return keyFile;
    }

    /**
     * The file must already exist, else the field is left unchanged and the call throws; a
     * relative path is resolved against the working directory, not directory.
     */
    public void setKeyFile(String value) throws ScriptCommandException {
        File file = new File(value);
        if (!file.exists()) {
            throw new ScriptCommandException(strings[54] + file.getAbsolutePath()
                + strings[55]);
        }
        keyFile = value;

    }

    /**
     * System.out is never closed, so close is harmless when no log file was set.
     */
    public void close() {
        if (output != System.out) {
            output.close();
        }
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * No validation here; an unknown value makes the next connect build a Connection2.
     */
    public void setProtocol(String string) {
        protocol = string;
    }

    /**
     * Only a one-character input is XORed first with a fixed character; any other length passes
     * through unchanged.
     */
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char) (chars[index] ^ '^');
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed key characters chosen by position modulo
     * 5, so position 7 uses the key for position 2; intern returns the canonical String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '3';
                    break;
                case 1:
                    key = '1';
                    break;
                case 2:
                    key = 'l';
                    break;
                case 3:
                    key = 'Z';
                    break;
                default:
                    key = '^';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Messages and keywords used across the class, looked up by index; being static, the table is
     * built once at class load, before any instance field initializer such as the one for protocol
     * reads it.
     */
    final static private String[] strings = new String[]{
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};
}
