/*
 * A command-line entry point that starts one named domain through the manager. main feeds the
 * arguments into the shared static CMD, and a help flag prints usage and exits. Otherwise
 * createCommand reads the domain option and builds the command from the config file and that name,
 * then calls the inherited execute. process prints a line before and after manager.startDomain.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StartDomainCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    /**
     * CMD is static and shared, so setArguments in main must run before createCommand reads
     * DOMAIN_OPT from it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, HELP_OPT});
    private final String domain;

    /**
     * Texts are used by index: 0 to 3 make up the usage output, 5 with 6 or 4 wraps the domain
     * name in process, 7 goes to getStringValue when the domain is read, and 8 prefixes any error
     * in main.
     */
    private static final String[] messages = {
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

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Asking for help exits with status 1 right after the usage text, so no command is
                // built or run.
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            // Any exception from parsing, construction or execution ends up here as one printed
            // line with its message; main does not call System.exit on this path.
            System.out.println(messages[8] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[0]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println();
        System.out.println(messages[1]);
        System.out.println(messages[2]);
    }

    private static AbstractCommand createCommand() throws Exception {
        final String domainName = getStringValue(CMD, DOMAIN_OPT, messages[7]);
        return new StartDomainCommand(getConfigFile(), domainName);
    }

    public StartDomainCommand(String configFile, String domain) throws ManagerException {
        super(configFile);
        this.domain = domain;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(messages[5] + domain + messages[6]);
        // The second line prints only if startDomain returns without throwing; a failure
        // propagates out of process without it.
        manager.startDomain(domain);
        System.out.println(messages[5] + domain + messages[4]);
    }

    /* ========= 混淆字符串的解码 ========= */
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input has its char XORed with 'z'; any other length comes back
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 'z';
            return chars;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        char[] a = chars;
        // Each char is XORed in place with a key chosen by its index mod 5, cycling through 'c',
        // '&', '"', 's', 'z'; for example, index 7 gives 7 % 5 = 2 and key '"'. The array passed
        // in is modified directly, and the result is interned.
        for (int i = 0, n; i < (n = a.length); i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 'c'; break;
                case 1:  key = '&'; break;
                case 2:  key = '\"'; break;
                case 3:  key = 's'; break;
                default: key = 'z';
            }
            a[i] ^= key;   // 就地解码
        }
        return new String(a).intern();
    }
}
