/*
 * Command-line tool that registers a directory monitor in a domain through the manager. main
 * parses the arguments into the shared CMD. createCommand reads the domain, interval, quota,
 * latency and owner from options or console prompts, turning seconds into milliseconds and
 * megabytes into bytes; name and path come only from their options. The command's execute connects
 * and runs process, which builds the DirectoryMonitor, resolves the owner to an account and sends
 * the monitor with addDirectoryMonitor, then disconnects. The process exits with 0 after a
 * completed run and 1 otherwise.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.Event;

public class AddDirectoryMonitorCommand extends AbstractCommand
{
    /**
     * One hour in seconds; createCommand turns it into 3,600,000 ms.
     */
    private static final Long DEFAULT_INTERVAL_SEC = new Long(60 * 60);
    /**
     * Seconds to milliseconds.
     */
    private static final long TIME_FACTOR = 1000;
    /**
     * Megabytes to bytes: 1024 * 1024 = 1,048,576.
     */
    private static final long QUOTA_FACTOR = 1024 * 1024;

    /**
     * Built with this class's private decryptString and xorChars, which use different keys from
     * AbstractCommand's private methods of the same names.
     */
    private static final PairOption NAME_OPTION = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption PATH_OPTION = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption DOMAIN_OPTION = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption INTERVAL_OPTION = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption QUOTA_OPTION = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption LATENCY_OPTION = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption OWNER_OPTION = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption ADD_OPTION = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption EDIT_OPTION = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption DELETE_OPTION = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption RECURSIVE_OPTION = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPTION = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    /**
     * One parser shared by main and createCommand; setArguments must run before any option is
     * read.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPTION, PATH_OPTION, HELP_OPTION, NAME_OPTION, INTERVAL_OPTION,
            QUOTA_OPTION, LATENCY_OPTION, OWNER_OPTION, ADD_OPTION, EDIT_OPTION, DELETE_OPTION, RECURSIVE_OPTION});

    /**
     * With the help option, usage is printed and the run ends with code 1, unless loopGuard is
     * nonzero, in which case the command also runs. An IllegalArgumentException from parsing or
     * building the command prints usage. Any other exception prints its message. Both cases end
     * with code 1, and System.exit(0) follows only a completed execute.
     */
    public static void main(String[] args)
    {
        try
        {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPTION))
            {
                printUsage();
                if (loopGuard != 0)
                {
                    createCommand().execute();
                    System.exit(0);
                }
            }
            else
            {
                createCommand().execute();
                System.exit(0);
            }
        }
        catch (IllegalArgumentException ignore)
        {
            printUsage();
        }
        catch (Exception e)
        {
            System.out.println(decodedStrings[22] + e.getMessage());
        }

        System.exit(1);
    }

    private static void printUsage()
    {
        System.out.println(decodedStrings[6]);
        System.out.println();
        System.out.println(decodedStrings[14]);
        System.out.println();
        System.out.println(decodedStrings[12]);
        System.out.println(decodedStrings[11]);
        System.out.println(decodedStrings[9]);
        System.out.println(decodedStrings[5]);
        System.out.println(decodedStrings[3]);
        System.out.println(decodedStrings[4]);
        System.out.println(decodedStrings[15]);
        System.out.println(decodedStrings[8]);
        System.out.println(decodedStrings[10]);
        System.out.println(decodedStrings[16]);
        System.out.println(decodedStrings[7]);
        System.out.println(decodedStrings[13]);
    }

    /**
     * Prompts come in this order: domain, interval, quota, latency, owner. Each prompt is skipped
     * when its option was given.
     */
    private static AbstractCommand createCommand() throws Exception
    {
        String domain = getStringValue(CMD, DOMAIN_OPTION, decodedStrings[17]);
        String name = CMD.getOptionValue(NAME_OPTION);
        String path = CMD.getOptionValue(PATH_OPTION);
        boolean add = CMD.isSet(ADD_OPTION);
        boolean edit = CMD.isSet(EDIT_OPTION);
        boolean delete = CMD.isSet(DELETE_OPTION);
        boolean recursive = CMD.isSet(RECURSIVE_OPTION);

        // Unboxed, multiplied and reboxed; e.g. input 90 gives 90,000 ms, and unparsable input
        // falls back to 3600 s.
        Long interval = getLongValue(CMD, INTERVAL_OPTION, decodedStrings[21], DEFAULT_INTERVAL_SEC) * TIME_FACTOR;
        // E.g. 5 MB gives 5,242,880 bytes. Input of 0, or unparsable input, gives 0, which the
        // next step turns into null so the monitor gets no DirectoryQuota.
        Long quota = getLongValue(CMD, QUOTA_OPTION, decodedStrings[19], new Long(0)) * QUOTA_FACTOR;
        if (quota == 0)
        {
            quota = null;
        }
        // The default is null, so an unparsable answer leaves latency unset. Only a parsed value
        // is scaled, since unboxing null would throw.
        Long latency = getLongValue(CMD, LATENCY_OPTION, decodedStrings[20], null);
        if (latency != null)
        {
            latency = new Long(latency.longValue() * TIME_FACTOR);
        }
        // An empty owner is allowed here; process then passes null instead of looking up an
        // account.
        String owner = getStringValue(CMD, OWNER_OPTION, decodedStrings[18]);

        return new AddDirectoryMonitorCommand(getConfigFile(), domain, name, path, interval.longValue(), quota, latency, owner,
                add, edit, delete, recursive);
    }

    private final String domain;
    private final String name;
    private final String path;
    private final long interval;
    private final Long quota;
    private final Long latencyPeriod;
    private final String owner;
    private final boolean monitorAdding;
    private final boolean monitorEditing;
    private final boolean monitorDeleting;
    private final boolean monitorRecursive;

    private AddDirectoryMonitorCommand(String configFile, String domain, String name, String path, long interval, Long quota,
                                       Long latencyPeriod, String owner, boolean monitorAdding, boolean monitorEditing,
                                       boolean monitorDeleting, boolean monitorRecursive) throws ManagerException
    {
        super(configFile);
        this.domain = domain;
        this.name = name;
        this.path = path;
        this.interval = interval;
        this.quota = quota;
        this.latencyPeriod = latencyPeriod;
        this.owner = owner;
        this.monitorAdding = monitorAdding;
        this.monitorEditing = monitorEditing;
        this.monitorDeleting = monitorDeleting;
        this.monitorRecursive = monitorRecursive;
    }

    /**
     * The owner is resolved through getAccount before the monitor is added. An unknown owner
     * therefore throws NoSuchAccountException and nothing is added. The stored owner is the login
     * of the account the manager returns. When Event.controlFlag is nonzero, the shared loopGuard
     * becomes its value at entry plus one.
     */
    @Override
    protected void process() throws Exception
    {
        int guard = loopGuard;
        System.out.println(decodedStrings[0]);

       DirectoryMonitor monitor = new DirectoryMonitor(name, path, interval, monitorAdding, monitorEditing, monitorDeleting,
               monitorRecursive, quota != null ? new DirectoryQuota(quota.longValue()) : null, latencyPeriod,
               owner != null && owner.length() > 0 ? getAccount(domain, owner).getLogin() : null);
       manager.addDirectoryMonitor(domain, monitor);

       System.out.println(decodedStrings[1] + name + decodedStrings[2]);
       if (Event.controlFlag != 0)
       {
           guard++;
           loopGuard = guard;
       }
    }
    
    /**
     * Same shape as AbstractCommand's xorChars, but it uses 73 for one-character input.
     */
    private static char[] xorChars(final String encodedString) {
    	char[] encodedStringChars = encodedString.toCharArray();
    	if (encodedStringChars.length == 1) {
    	    encodedStringChars[0] ^= 73;
    	}
        return encodedStringChars;
    }
    
    /**
     * Position keys cycle 21, 107, 42, 63, 73; e.g. index 6 gives 6 % 5 = 1 and uses key 107.
     */
    private static String decryptString(char[] chars) { 
	 	int length = chars.length;
	 	char[] encodedChars = chars;
	 	for (int i = 0; i < length; i++) {
	 	    switch (i % 5) {
	 	    case 0:
	 	    	encodedChars[i] = (char)(encodedChars[i] ^ 21);
	 	        break;
	 	    case 1:
	 	    	encodedChars[i] = (char)(encodedChars[i] ^ 107);
	 	        break;
	 	    case 2:
	 	    	encodedChars[i] = (char)(encodedChars[i] ^ 42);
	 	        break;
	 	    case 3:
	 	    	encodedChars[i] = (char)(encodedChars[i] ^ 63);
	 	        break;
	 	    default:
	 	    	encodedChars[i] = (char)(encodedChars[i] ^ 73);
	 	  } 
         }
	    return (new String(encodedChars)).intern();
    }
    
    /**
     * Declared after the option fields, so it is filled later during class initialization. main
     * and the instance methods read it only after initialization has finished.
     */
    private static final String[] decodedStrings = {
    	decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
     	decryptString(xorChars("")),
        decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars("")),
    	decryptString(xorChars(""))
    };
}
