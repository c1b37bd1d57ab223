/*
 * Runs a command-line tool that either lists a domain's IP access rules or blocks or unblocks one
 * IP address in them. main feeds the arguments into the shared static CMD, and createCommand reads
 * the options from it to build either a list-mode or an update-mode instance. process then
 * validates the domain and loads its rules. It either prints the rules or changes one rule and
 * writes the whole list back through manager. Every user-visible text comes from STRINGS, or from
 * option names that decode builds from masked literals when the class is loaded.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Command line utility frontend for
 * {@link Manager#getAccessRules(String)} and
 * {@link Manager#setAccessRules(String, IPAccessRule[])} methods.
 * </p>
 * 
 */
public class IpAccessCommand extends AbstractCommand {
	
	private static final Option DOMAIN_OPTION = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
	private static final Option IP_ADDRESS_OPTION = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
	
	private static final String BLOCK_OPT_VALUE = decode(toChars(""));
	private static final String UNBLOCK_OPT_VALUE = decode(toChars(""));
	/**
	 * Built from BLOCK_OPT_VALUE and UNBLOCK_OPT_VALUE, the only two values that createCommand
	 * accepts for the access type.
	 */
	private static final Option ACCESS_OPTION = new MutuallyExclusiveOption(new String[] {BLOCK_OPT_VALUE , UNBLOCK_OPT_VALUE}, false, Integer.MAX_VALUE);
	private static final Option LIST_OPTION = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);
	private static final Option HELP_OPTION = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);
	/**
	 * Shared by main, createCommand and printUsage, which prints it as the syntax line;
	 * setArguments must run before any isSet or getStringValue reads it.
	 */
	private static final CommandLine CMD = new CommandLine(new Option[] {
		DOMAIN_OPTION, IP_ADDRESS_OPTION, ACCESS_OPTION, LIST_OPTION, HELP_OPTION
	});

	// Message texts used by the command, looked up by index.
	private static final String[] STRINGS = {
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
	};
	
	/**
	 * Only a completed execute reaches System.exit(0); the help path, usage errors and all other
	 * exceptions fall through to System.exit(1).
	 */
	public static void main(String[] args) {
		try {
			CMD.setArguments(args);
			if (CMD.isSet(HELP_OPTION)) {
				printUsage();
			} else {
				createCommand().execute();
				System.exit(0);
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException, from argument parsing or option reading, is answered
			// with the usage text instead of an error message.
			printUsage();
		} catch (Exception e) {
			System.out.println(STRINGS[21] + e.getMessage());
		}
		System.exit(1);
	}
	
	private static IpAccessCommand createCommand() throws IOException, ManagerException {
		// The domain is read first because both modes need it; list mode returns before the IP
		// address or access type is asked for.
		String domain = getStringValue(CMD, DOMAIN_OPTION, STRINGS[24]);
		if (CMD.isSet(LIST_OPTION)) {
			return new IpAccessCommand(getConfigFile(), domain);
		}

		String ipAddress = getStringValue(CMD, IP_ADDRESS_OPTION, STRINGS[27]);

		String accessType = "";
		// Keeps calling getStringValue until the answer equals one of the two access values; the
		// prompt text names the IP address and both accepted values.
		while (!accessType.equals(BLOCK_OPT_VALUE) && !accessType.equals(UNBLOCK_OPT_VALUE)) {
			accessType = getStringValue(CMD, ACCESS_OPTION, STRINGS[25] + ipAddress + STRINGS[23] +
				BLOCK_OPT_VALUE + STRINGS[26] + UNBLOCK_OPT_VALUE +	STRINGS[22]);
		};

		// allowed is true only for the unblock value, so choosing block stores false.
		return new IpAccessCommand(getConfigFile(), domain, ipAddress, UNBLOCK_OPT_VALUE.equals(accessType));
	}
	

	private static void printUsage() {
		System.out.println(STRINGS[14]);
		System.out.println();
		System.out.println(STRINGS[19] + CMD);
		System.out.println();
		System.out.println(STRINGS[13]);
		System.out.println();
		System.out.println(STRINGS[18]);
		System.out.println(STRINGS[17]);
		System.out.println(STRINGS[12]);
		System.out.println(STRINGS[20]);
		System.out.println(STRINGS[16]);
		System.out.println(STRINGS[15]);
	}
	
	private String domain;
	private String ipAddress;
	/**
	 * True means the rule for ipAddress is set to allow (unblock), false means block; in list mode
	 * it is false and unused.
	 */
	private boolean allowed;

	public IpAccessCommand(String configFile, String domain) throws ManagerException {
		// A null ipAddress is what makes process list the rules instead of changing one.
		this(configFile, domain, null, false);
	}

	public IpAccessCommand(String configFile, String domain, String ipAddress, boolean allowed)
		throws ManagerException
	{
		super(configFile);
		this.domain = domain;
		this.ipAddress = ipAddress;
		this.allowed = allowed;
	}

	@Override
	protected void process() throws Exception {
		// Validates the domain before any rule is read or written.
		assertValidDomain(this.domain);

		// Copied into a LinkedList because Arrays.asList returns a fixed-size list, and a new rule
		// may need addFirst.
		LinkedList accessRules = new LinkedList(Arrays.asList(
			manager.getAccessRules(this.domain)));
		if (this.ipAddress != null) {
			System.out.println(STRINGS[4]);

			IPAccessRule newRule = findIpAccessRule(accessRules, this.ipAddress);

			// With no existing rule, an unblock request fails with an exception, while a block
			// request creates a new rule for that exact address mask.
			if (newRule == null) {
				if (this.allowed) {
					throw new Exception(STRINGS[5] + this.ipAddress + STRINGS[2]);
				} else {
					newRule = new IPAccessRule();
					newRule.setAddressMask(this.ipAddress);
					// Inserted at the front of the list, ahead of all existing rules for the
					// domain.
					accessRules.addFirst(newRule);
				}
			}

			newRule.setAllowed(this.allowed);
			// The whole list, including any unchanged rules, replaces the domain's rules in one
			// call.
			manager.setAccessRules(this.domain,
				(IPAccessRule[])accessRules.toArray(new IPAccessRule[accessRules.size()]));

			System.out.println(STRINGS[5] + this.ipAddress + STRINGS[1] +
			((this.allowed) ? STRINGS[0] : STRINGS[3]) + "");
			return;
		}

		printAccessList(accessRules);
	}

	/**
	 * Linear scan that returns the first rule whose address mask equals ipAddress exactly as a
	 * string, or null when there is none.
	 */
	private IPAccessRule findIpAccessRule(List accessRules, String ipAddress)
		throws Exception
	{
		for (int i = 0; i < accessRules.size(); i++) {
			IPAccessRule rule = (IPAccessRule)accessRules.get(i);
			if (rule.getAddressMask().equals(ipAddress)) {
				return rule;
			}
		}

		return null;
	}

	private void printAccessList(List accessRules) {
		System.out.println(STRINGS[7]);
		for (int i = 0; i < accessRules.size(); i++) {
			IPAccessRule rule = (IPAccessRule)accessRules.get(i);
			System.out.println();
			System.out.println(STRINGS[10] +
				rule.getAddressMask());
			System.out.println(STRINGS[6] +
				(rule.isAllowed() ? STRINGS[9] : STRINGS[11]));
			System.out.println(STRINGS[8] +
				rule.getReason());
		}
	}
	
	/**
	 * Relies on getDomainDescriptor to fail for an unusable domain; any exception it throws
	 * propagates out of process.
	 */
	private void assertValidDomain(String domain) throws Exception {
		getDomainDescriptor(domain);
	}

	// Single-character texts get their only character unmasked here.
	private static char[] toChars(String s) {
		// Works in place on the array that decode then also changes, so toChars must run first;
		// for a single character the two masks combine, 0x44 ^ 121 = 61.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x44;
		}
		return chars;
	}

	// Decodes a masked text by XOR with a repeating five-value key.
	private static String decode(char[] chars) {
		// Each character is XORed with the key for its position modulo five; for example, index 7
		// gives 7 % 5 = 2 and key 25.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 121;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 68;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interned, so equal decoded texts share one String instance.
		return new String(chars).intern();
	}

}
