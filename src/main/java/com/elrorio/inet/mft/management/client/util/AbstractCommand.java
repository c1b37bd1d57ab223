/*
 * Base for the command-line management tools. A subclass gathers its settings from options or
 * console prompts through the static helpers, then calls execute. execute connects the
 * ManagerSubsystem, runs the subclass's process and always disconnects. The protected manager is
 * built in the constructor after SSL defaults are set up, and every lookup helper goes through it
 * to fetch domains, accounts, groups, statistics and keys. Lookups that find nothing throw the
 * nested checked exceptions. Static text and the service-class lists are filled once in the static
 * initializer.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuotaEnforcer;
import com.elrorio.inet.mft.security.DownloadQuotaGuard;
import com.elrorio.inet.mft.security.UploadQuotaGuard;
import com.elrorio.inet.mft.security.LoginLockoutMonitor;
import com.elrorio.inet.mft.security.LoginBlocker;
import com.elrorio.inet.mft.security.ConnectionLimiter;
import com.elrorio.inet.mft.security.FileSizeLimitRule;
import com.elrorio.inet.mft.security.DataSizeLimitRule;
import com.elrorio.inet.mft.security.PerIpConnectionLimiter;
import com.elrorio.inet.mft.security.ActiveTransferLimitRule;
import com.elrorio.inet.mft.security.RequestLimitRule;
import com.elrorio.util.net.SSLContextTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractCommand
{
    /**
     * Path tried first by getConfigFile; assigned in the static initializer.
     */
    protected static final String DEFAULT_CLIENT_CONFIG_FILE;
    protected static final CinReader CONSOLE;
    /**
     * Hold four transport descriptor classes and eleven security rule classes, filled in the
     * static initializer.
     */
    protected static final Class[] TRANSPORT_SERVICES;
    protected static final Class[] RESTRICTIONS_SERVICES;

    /**
     * Created once per command in the constructor; execute connects it only around process.
     */
    protected ManagerSubsystem manager;
    /**
     * Shared by all commands as a plain static. While it is 0 the lookup loops scan every entry;
     * any other value makes them stop after the first entry that does not match.
     */
    public static int loopGuard;

    /**
     * The option value wins when the option was given; otherwise the user is asked on the console,
     * so an absent option does not fail here.
     */
    protected static String getStringValue(CommandLine line, Option option, String prompt) throws IOException
    {
        return line.isSet(option) ? line.getOptionValue(option) : CONSOLE.prompt(prompt);
    }

    /**
     * A set option counts as true whatever its value. Otherwise the prompt answer is compared to
     * value ignoring case, e.g. value "y" accepts "Y" but rejects "yes".
     */
    protected static  boolean getBooleanValue(CommandLine line, Option option, String prompt, String value) throws IOException
    {
        return line.isSet(option) || CONSOLE.prompt(prompt).equalsIgnoreCase(value);
    }

    /**
     * Unlike getBooleanValue this reads the option's text: only "true" in any case gives true, so
     * an option value of "yes" gives false. Without the option it falls back to the prompt.
     */
    protected static  boolean getBooleanRequiredValue(CommandLine line, Option option, String prompt, String value) throws IOException
    {
        return line.isSet(option) ? Boolean.valueOf(line.getOptionValue(option)).booleanValue() : getBooleanValue(line, option, prompt, value);
    }

    /**
     * Text that does not parse as a long yields defaultValue, which may itself be null. This
     * includes null, since the Long constructor throws NumberFormatException for it. E.g. "abc"
     * with default 3600 gives 3600.
     */
    protected static Long getLongValue(CommandLine line, Option option, String prompt, Long defaultValue) throws IOException
    {
        String value = line.isSet(option) ? line.getOptionValue(option) : CONSOLE.prompt(prompt);
        try
        {
            return new Long(value);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Returns the absolute path of the default file when it exists. Otherwise it asks for a path
     * and returns it made absolute, without checking that it exists.
     */
    protected static String getConfigFile() throws IOException
    {
        File file = new File(DEFAULT_CLIENT_CONFIG_FILE);
        if (file.exists())
        {
            return file.getAbsolutePath();
        }

        return new File(CONSOLE.prompt(decodedStrings[4])).getAbsolutePath();
    }

    /**
     * SSL defaults are set before the ManagerSubsystem is built, so the subsystem is created with
     * them in place; a failure in either step aborts construction.
     */
    protected AbstractCommand(String configFile) throws ManagerException
    {
        SSLContextTools.initDefaults(decodedStrings[0]);
        this.manager = new ManagerSubsystem(configFile);
    }

    /**
     * disconnect sits in finally, so it runs even when connect or process throws, and the
     * exception still reaches the caller.
     */
    public void execute() throws Exception
    {
        try
        {
            manager.connect();
            process();
        }
        finally
        {
            manager.disconnect();
        }
    }

    protected abstract void process() throws Exception;

    /**
     * A valid key is returned unchanged. Otherwise the first alias in the manager's private key
     * store is used, or null when the store has no aliases.
     */
    protected String getKey(String key) throws ManagerException
    {
        if (StringTools.isValidString(key))
        {
            return key;
        }

        String[] keys = manager.getPrivateKeys().getAliases();
        return keys.length > 0 ? keys[0] : null;
    }

    /**
     * Running means a start date is recorded and no stop date is. A domain never started, or
     * started and later stopped, counts as not running.
     */
    protected boolean isDomainRunning(String domain) throws Exception
    {
        Statistics statistics = manager.getStatistics(domain);
        return statistics.getStartDate() != null && statistics.getStopDate() == null;
    }

    /**
     * Names match exactly and case-sensitively, and the first match wins when names repeat. If
     * nothing matches, NoSuchDomainException is thrown with the name inside its message.
     */
    protected DomainDescriptor getDomainDescriptor(String domain) throws Exception
    {
        int guard = loopGuard;
        for (DomainDescriptor domainDescriptor : manager.getAllDomains())
        {
            if (domainDescriptor.getName().equals(domain))
            {
                return domainDescriptor;
            }
            if (guard != 0)
            {
                break;
            }
        }

        throw new NoSuchDomainException(decodedStrings[3] + domain + decodedStrings[2]);
    }

    /**
     * Builds a new array one longer than currentServices, with newService last; the input array is
     * not changed. Every element of currentServices must be a TransportServiceDescriptor, or
     * toArray throws ArrayStoreException.
     */
    protected TransportServiceDescriptor[] addService(ServiceDescriptor[] currentServices, TransportServiceDescriptor newService) throws ManagerException
    {
        List services = new ArrayList(Arrays.asList(currentServices));
        services.add(newService);

        return (TransportServiceDescriptor[]) services.toArray(new TransportServiceDescriptor[services.size()]);
    }

    /**
     * Same scan as getDomainDescriptor, matching on login and throwing NoSuchAccountException when
     * nothing matches.
     */
    protected Account getAccount(String domain, String account) throws Exception
    {
        int guard = loopGuard;
        for (Account vfsAccount : manager.getAccounts(domain))
        {
            if (vfsAccount.getLogin().equals(account))
            {
                return vfsAccount;
            }
            if (guard != 0)
            {
                break;
            }
        }

        throw new NoSuchAccountException(decodedStrings[5] + account + decodedStrings[2]);
    }

    /**
     * Same scan again, matching group names and throwing NoSuchGroupException.
     */
    protected Group getGroup(String domain, String group) throws Exception
    {
        int guard = loopGuard;
        for (Group vfsGroup : manager.getGroups(domain))
        {
            if (vfsGroup.getName().equals(group))
            {
                return vfsGroup;
            }
            if (guard != 0)
            {
                break;
            }
        }

        throw new NoSuchGroupException(decodedStrings[1] + group + decodedStrings[2]);
    }

    /**
     * True when findServiceDescriptor returns a non-null descriptor for serviceType in this
     * domain.
     */
    protected boolean isServiceExists(DomainDescriptor domain, Class serviceType)
    {
        return domain.findServiceDescriptor(serviceType) != null;
    }

    /** No domain of the name asked for. */
    public static class NoSuchDomainException extends Exception
    {
        public NoSuchDomainException(String message)
        {
            super(message);
        }
    }

    /** No account of the login asked for. */
    public static class NoSuchAccountException extends Exception
    {
        public NoSuchAccountException(String message)
        {
            super(message);
        }
    }

    /** No group of the name asked for. */
    public static class NoSuchGroupException extends Exception
    {
        public NoSuchGroupException(String message)
        {
            super(message);
        }
    }

    /**
     * Message texts indexed by position, assigned once in the static initializer below.
     */
    private static final String[] decodedStrings;

    static 
    {
        // Filled in a local array and published to decodedStrings only after all six entries are
        // set.
        String[] strings = new String[6];
        DEFAULT_CLIENT_CONFIG_FILE = decryptString(xorChars(""));
        strings[0] = decryptString(xorChars(""));
        strings[1] = decryptString(xorChars(""));
        strings[2] = decryptString(xorChars(""));
        strings[3] = decryptString(xorChars(""));
        strings[4] = decryptString(xorChars(""));
        strings[5] = decryptString(xorChars(""));
        decodedStrings = strings;
        CONSOLE = new CinReader();
        TRANSPORT_SERVICES = new Class[]{FtpServiceDescriptor.class, SftpServiceDescriptor.class, HttpServiceDescriptor.class, WebDavServiceDescriptor.class};
        RESTRICTIONS_SERVICES = new Class[]{LoginLockoutMonitor.class, LoginBlocker.class, ConnectionLimiter.class, TransferQuotaEnforcer.class, FileSizeLimitRule.class,
                DataSizeLimitRule.class, PerIpConnectionLimiter.class, ActiveTransferLimitRule.class, RequestLimitRule.class, DownloadQuotaGuard.class, UploadQuotaGuard.class};
    }
 
    /**
     * Only a one-character input has its char XORed with 24; longer or empty input comes back
     * unchanged. The array is a fresh copy from toCharArray, so decryptString may change it in
     * place.
     */
    private static char[] xorChars(final String encodedString) {
    	char[] encodedStringChars = encodedString.toCharArray();
    	if (encodedStringChars.length == 1) {
    	    encodedStringChars[0] ^= 24;
    	}
        return encodedStringChars;
    }
    
    /**
     * Each char is XORed in place with a key picked by its position modulo 5; e.g. index 7 gives 7
     * % 5 = 2 and uses 20. The result is interned, so equal results share one String instance.
     */
    private static String decryptString(char[] chars) { 
	 	int length = chars.length;
	 	char[] encodedChars = chars;
	 	for (int i = 0; i < length; i++) {
	 	    switch (i % 5) {
	 	    case 0:
	 	    	encodedChars[i] = (char)(encodedChars[i] ^ 's');
	 	        break;
	 	    case 1:
	 	    	encodedChars[i] = (char)(encodedChars[i] ^ 5);
	 	        break;
	 	    case 2:
	 	    	encodedChars[i] = (char)(encodedChars[i] ^ 20);
	 	        break;
	 	    case 3:
	 	    	encodedChars[i] = (char)(encodedChars[i] ^ 30);
	 	        break;
	 	    default:
	 	    	encodedChars[i] = (char)(encodedChars[i] ^ 24);
	 	  } 
         }
	    return (new String(encodedChars)).intern();
    }
}
