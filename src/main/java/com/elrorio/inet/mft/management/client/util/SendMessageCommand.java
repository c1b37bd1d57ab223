/*
 * Sends one email to all the accounts of a domain through an SMTP server. main loads the arguments
 * into the shared static CMD, and createCommand reads each option or prompts for it. The result is
 * a fully configured instance whose process lists the domain's accounts and collects their valid
 * email addresses. process then connects with either SmtpClient or SmtpsClient, depending on type,
 * logs in when credentials were given, and sends a single MimePart. STRINGS and the option names
 * are built by decode from masked literals when the class is loaded.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.EmailAddress;
import com.elrorio.inet.MimePart;
import com.elrorio.inet.smtp2.SmtpClient;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.smtp.SmtpsClient;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SendMessageCommand extends AbstractCommand {

	// Message texts used by the command, looked up by index.
	private static final String[] STRINGS = {
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
	};
	
	// Arguments.
	private static final PairOption DOMAIN_OPT	= new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption HOST_OPT	= new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption PORT_OPT	= new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TYPE_OPT    = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption DEBUG_OPT	= new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption USER_OPT	= new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption PASS_OPT	= new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption FROM_OPT	= new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption SUBJECT_OPT	= new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
	private static final PairOption BODY_OPT	= new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT  = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);
    
    /**
     * Shared by main, createCommand and printUsage; setArguments must run before the options are
     * read.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {
        DOMAIN_OPT, HOST_OPT, PORT_OPT, TYPE_OPT, DEBUG_OPT, USER_OPT, PASS_OPT, FROM_OPT, SUBJECT_OPT, BODY_OPT, HELP_OPT
    });

    private String domain;
    private String host;
    private int port;
    /**
     * Lowercased and limited by createCommand to three accepted values; process uses SmtpClient
     * for STRINGS[0] and SmtpsClient for the other two.
     */
    private String type;
    private boolean debug;
    private String username;
    private String password;
    private String from;
    private String subject;
    private String body;
	
	/**
	 * On success main returns without an explicit exit; only the help path calls System.exit(1).
	 */
	public static void main(String[] args) {
		try {
			CMD.setArguments(args);
			if (CMD.isSet(HELP_OPT)) {
				printUsage();
                // Exits before createCommand, so help never prompts for or sends anything.
                System.exit(1);
			} 
			createCommand().execute();
		} catch (Exception e) {
			// Any failure, parsing included, prints STRINGS[4] with the exception message; main
			// then returns normally.
			System.out.println(STRINGS[4] + e.getMessage());
		}
	}
    
	private static AbstractCommand createCommand() throws Exception {
		String domain = getStringValue(CMD, DOMAIN_OPT, STRINGS[27]);
		String host = getStringValue(CMD, HOST_OPT, STRINGS[22]);
		// 25 is passed as the default; intValue keeps only the low 32 bits, so a value beyond the
		// int range would wrap.
		int port = getLongValue(CMD, PORT_OPT, STRINGS[21], new Long(25)).intValue();
		String type = getStringValue(CMD, TYPE_OPT, STRINGS[25]).toLowerCase();
		// Re-prompts through CONSOLE until the lowercased answer equals STRINGS[0], STRINGS[1] or
		// STRINGS[24].
		while (!type.equals(STRINGS[0]) && !type.equals(STRINGS[1])
					&& !type.equals(STRINGS[24])) {
			type = CONSOLE.prompt(STRINGS[25]).toLowerCase();
		}
		boolean debug = getBooleanValue(CMD, DEBUG_OPT, STRINGS[20], STRINGS[29]);
		String username = getStringValue(CMD, USER_OPT, STRINGS[18]);
        String password = "";
		// The password is asked for only when StringTools.isValidString accepts the username;
		// otherwise it keeps the literal assigned above.
		if (StringTools.isValidString(username)) {
			password = getStringValue(CMD, PASS_OPT, STRINGS[28]);
		}
		String from = getStringValue(CMD, FROM_OPT, STRINGS[23]);
		String subject = getStringValue(CMD, SUBJECT_OPT, STRINGS[19]);
		String body = getStringValue(CMD, BODY_OPT, STRINGS[26]);
		
		return new SendMessageCommand(getConfigFile(),
				domain, host, port, type, debug, username, password, from, subject, body);
	}
	
	private static void printUsage() {
		System.out.println(STRINGS[11]);
		System.out.println();
		System.out.println(STRINGS[14]);
        System.out.println();

        System.out.println(STRINGS[9]);
        System.out.println(STRINGS[7]);
        System.out.println(STRINGS[10]);
        System.out.println(STRINGS[13]);
        System.out.println(STRINGS[5]);
        System.out.println(STRINGS[16]);
        System.out.println(STRINGS[15]);
        System.out.println(STRINGS[12]);
        System.out.println(STRINGS[8]);
        System.out.println(STRINGS[6]);
        System.out.println(STRINGS[17]);
	}
	
	/**
	 * Constructor
	 */
	public SendMessageCommand(String configFile,
			String domain, String host, int port, String type,
			boolean debug, String username, String password,
			String from, String subject, String body)
		throws ManagerException
	{
		super(configFile);
		
		this.domain = domain;
		this.host = host;
		this.port = port;
        this.type = type;
		this.debug = debug;
		this.username = username;
		this.password = password;
		this.from = from;
		this.subject = subject;
		this.body = body;
	}
	
	@Override
	protected void process() throws Exception {
		System.out.println(STRINGS[3]);
		
		// Every account of the domain is a possible recipient.
		Account[] accounts = this.manager.getAccounts(this.domain);
		StringBuffer encoding = new StringBuffer();
		for (int i = 0; i < accounts.length; i++) {
			String address = accounts[i].getEmailAddress();
			EmailAddress hostAddress = new EmailAddress(address);
			// Addresses that EmailAddress rejects are skipped silently; each accepted address is
			// appended followed by a literal.
			if (hostAddress.isValid()) {
				encoding.append(hostAddress.getAddress());
				encoding.append("");
			}
		}
		
        // The two branches build and send the same message and differ only in client class and TLS
        // setup.
        if (this.type.equals(STRINGS[0])) {
    		SmtpClient toClient = new SmtpClient();
    		toClient.setDebug(this.debug);
    		try {
    			toClient.setHost(this.host);
    			toClient.setPort(this.port);
    			toClient.connect();
    			// Login happens only when both username and password pass
    			// StringTools.isValidString; otherwise the message is sent without authentication.
    			if (StringTools.isValidString(this.username) && StringTools.isValidString(this.password)) {
    				toClient.login(this.username, this.password);
    			}
    			MimePart mime = new MimePart();
    			// The from value serves as both the file name and the sender of the MimePart, and
    			// the collected address buffer is passed to setEncoding.
    			mime.setFileName(this.from);
    			mime.setFrom(this.from);
    			mime.setEncoding(encoding.toString());
    			mime.setSubject(this.subject);
    			mime.setDefaultText(this.body);
    			toClient.sendMessage(mime);
    		} catch (Exception e) {
    		    // The exception is rethrown unchanged; the finally block still disconnects on both
    		    // success and failure.
    		    throw e;
    		} finally {
    			toClient.disconnect();
    		}
        } else {
    		// Host and port go to the constructor here, while SmtpClient receives them through
    		// setters before connect.
    		SmtpsClient toClient = new SmtpsClient(this.host, this.port);
    		toClient.setDebug(this.debug);
    		try {
    			// TLS mode 0 is used when type equals STRINGS[1], and mode 1 for the remaining
    			// accepted value, STRINGS[24].
    			toClient.setTlsMode(this.type.equals(STRINGS[1])
    				? 0 : 1);
    			toClient.connect();
    			if (StringTools.isValidString(this.username) && StringTools.isValidString(this.password)) {
    				toClient.login(this.username, this.password);
    			}
    			MimePart mime = new MimePart();
    			mime.setFileName(this.from);
    			mime.setFrom(this.from);
    			mime.setEncoding(encoding.toString());
    			mime.setSubject(this.subject);
    			mime.setDefaultText(this.body);
    			toClient.sendMessage(mime);
    		} catch (Exception e) {
    		    throw e;
    		} finally {
    			toClient.disconnect();
    		}
        }
		// Printed only after sendMessage and disconnect complete without an exception.
		System.out.println(STRINGS[2]);
	}

	// Single-character texts get their only character unmasked here.
	private static char[] toChars(String s) {
		// Changes the array in place before decode runs on it; a single character ends up masked
		// by 0x19 ^ 114 = 107.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x19;
		}
		return chars;
	}

	// Decodes a masked text by XOR with a repeating five-value key.
	private static String decode(char[] chars) {
		// The key depends on the position modulo five; for example, index 6 gives 6 % 5 = 1 and
		// key 15.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 114;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 29;
					break;
				default:
					key = 25;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interned, so equal decoded texts share one String instance.
		return new String(chars).intern();
	}

}
