/*
 * Command-line tool that feeds every audit record of one domain back through the event system.
 * main parses the arguments, adds the BouncyCastle security provider and builds the application.
 * The constructor starts a transactional FileResourceManager, creates the services on this event
 * context and then fires InitApplicationRequest. start looks up the domain named by the
 * command-line option and obtains its AuditRecordSource through a LogRequestEvent. It fires a
 * LogEntryNotifyEvent for each record, then an ExceptionRequest and an ApplicationDisposedEvent.
 * The file manager is stopped in a finally block whatever the outcome of start.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditRecordSource;
import com.elrorio.inet.mft.audit.logging.ExceptionRequest;
import com.elrorio.inet.mft.audit.logging.LogEntryNotifyEvent;
import com.elrorio.inet.mft.audit.logging.LogReadException;
import com.elrorio.inet.mft.audit.logging.LogRequestEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.JdkLoggerFacade;
import com.elrorio.util.serialization.TransactedFileSource;
import com.elrorio.util.serialization.XmlFileFactory;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.text.MessageFormat;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class BackupLogApplication extends CommonEventContext {

    private final FileResourceManager fileManager;

    public static void main(String[] args) {
        // Arguments are parsed before anything else is built, so a bad command line exits with
        // status 1 before the file manager starts.
        setupCommandLine(args);
        Security.addProvider(new BouncyCastleProvider());

        try {
            new BackupLogApplication().start();
        } catch (Exception e) {
            // Only a failure during construction or an exception escaping start reaches this
            // point. It prints a message and a stack trace and exits with status 1.
            System.out.println(strings[5]);
            e.printStackTrace();
            System.exit(1);
        }
    }

    private BackupLogApplication() throws Exception {
        // The resource manager is rooted at the absolute path of the current working directory,
        // and it has to be started before the factory and the services use it.
        fileManager = new FileResourceManager(new File("").getAbsolutePath(), tempDirectory, false, new JdkLoggerFacade(strings[6]));
        fileManager.start();

        // The XML file factory built here is shared by every service below that takes a factory
        // argument.
        XmlFileFactory factory = new XmlFileFactory<>(fileManager, keyBytes, ivBytes);

        new DbDriversService(this, new TransactedFileSource(tempPath, fileManager));
        new AuditService(this, auditName, false);
        new DBLogServiceHandler(this, configName, factory, false);
        new FileLogHandler(this, logName, factory);
        new StatisticsServiceManager(this, ruleName, factory);
        new PasswordService(this, storeName, factory);
        new AccountTemplateService(this, indexName, factory);
        new DomainManager(this, dataPath, "");
        // InitApplicationRequest is fired only after all services have been constructed on this
        // context.
        new InitApplicationRequest(this).fire();
    }

    private void start() {
        // The domain id comes from the single option registered in commandLine.
        String domainId = commandLine.getOptionValue(domainOption);
        try {
            Domain domain = new DomainFinder(this, domainId).find().getDomain();
            if (domain == null) {
                // A missing domain is turned into an exception whose text is formatted with the
                // domain id, and the Throwable branch below prints that text.
                throw new Exception(new MessageFormat(strings[3]).format(new Object[]{domainId}));
            }

            AuditRecordSource handler = new LogRequestEvent(domain).dispatch().getHandler();
            restoreLog(domain, handler);
            // The exception request and the disposal event are fired only after restoreLog returns
            // without throwing.
            new ExceptionRequest(domain).fire();
            new ApplicationDisposedEvent(this).fire();
        } catch (HandleException err) {
            System.out.println(strings[0]);
        } catch (PermissionException err) {
            // Errors caught in start are printed, not rethrown, so main still returns normally and
            // the process exit status is not set to 1.
            System.out.println(strings[1] + err.getMessage());
        } catch (Throwable err) {
            System.out.println(strings[2] + err.getMessage());
        } finally {
            stopFileManager();
        }
    }

    private void stopFileManager() {
        try {
            // Stopping waits up to stopTimeoutMillis, which is 5000 ms. A failure here only prints
            // a message, so it cannot mask an error that start has already handled.
            fileManager.stop(0, stopTimeoutMillis);
        } catch (Exception err) {
            System.out.println(strings[4]);
        }
    }

    private void restoreLog(Domain domain, AuditRecordSource source) throws IOException, LogReadException {
        int flag = ManagerServerHandler.enabled;

        try {
            TransferRecord rec;
            do {
                // A null record marks the end of the source, and the return still runs the finally
                // block that closes it.
                rec = source.nextRecord();
                if (rec == null) {
                    return;
                }

                new LogEntryNotifyEvent(domain, rec).fire();
            } while(flag == 0);
        } finally {
            // The source is closed on the normal end and when reading or notification throws.
            source.close();
        }

    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] strings) {
        char[] chars = strings;
        int length = strings.length;

        for(int i = 0; length > i; ++i) {
            char[] target = chars;
            int index = i;
            char c = chars[i];
            byte key;
            // Positions 1 and 2 of each group of five share key 25. Position 0 uses 74, position 3
            // uses 40 and position 4 uses 31.
            switch(i % 5) {
            case 0:
                key = 74;
                break;
            case 1:
                key = 25;
                break;
            case 2:
                key = 25;
                break;
            case 3:
                key = 40;
                break;
            default:
                key = 31;
            }

            target[index] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        // A single character is XORed with 31 here and then with 74 at position 0 in xorDecode.
        if(length == 1) {
            chars[0] ^= 31;
        }

        return chars;
    }

    private static final long stopTimeoutMillis = 5000L;
    private static final PairOption domainOption;
    private static final CommandLine commandLine;

    private static final byte[] keyBytes;
    private static final byte[] ivBytes;
    private static final String configName;
    private static final String dataPath;
    private static final String auditName;
    private static final String ruleName;
    private static final String storeName;
    private static final String tempDirectory;
    private static final String tempPath;

    private static final String indexName;
    private static final String logName;

    private static final String[] strings = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars(""))};

    static {
        logName = xorDecode(prepareChars(""));
        auditName = xorDecode(prepareChars(""));
        indexName = xorDecode(prepareChars(""));
        tempPath = xorDecode(prepareChars(""));
        tempDirectory = xorDecode(prepareChars(""));
        ruleName = xorDecode(prepareChars(""));
        configName = xorDecode(prepareChars(""));
        dataPath = xorDecode(prepareChars(""));
        storeName = xorDecode(prepareChars(""));
        keyBytes = new byte[]{};
        ivBytes = new byte[]{};
        // The second boolean and int arguments are true and Integer.MAX_VALUE. commandLine is
        // built in the same static block, so the option exists before main calls setupCommandLine.
        domainOption = new PairOption(xorDecode(prepareChars("")), xorDecode(prepareChars("")), true, 2147483647);
        commandLine = new CommandLine(new Option[]{domainOption});
    }

    private static void setupCommandLine(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Exception ex) {
            // The parse error is not shown; the message is followed by the string form of
            // commandLine, and the process exits with status 1.
            System.out.println(strings[7] + commandLine);
            System.exit(1);
        }
    }
}
