/*
 * Command-line tool that turns on the HTTPS listener in the stored web configuration and sets its
 * key alias. main loads the arguments into the shared CMD option set and prints usage on the help
 * flag. Otherwise createCommand builds an instance from the host, port and key options and the
 * config file, then runs it. process fetches the current configuration through the manager and
 * changes the HTTPS address, port, enabled flag and key alias. It then submits an update carrying
 * the fetched settings and options unchanged.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.ConfigurationRequest;
import com.elrorio.inet.mft.management.ConfigurationUpdateRequest;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;

public class EnableHttpsCommand extends AbstractCommand {

    /**
     * The options are created once at class load and registered in CMD; createCommand may read
     * them only after main has set CMD's arguments.
     */
    private static final PairOption HOST_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption KEY_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[] {
    	HOST_OPT, 
    	KEY_OPT,
        PORT_OPT, 
        HELP_OPT
	});
    
    private final String host;
    private final int port;
    private final String key;

    // Decoded message texts
    private static final String[] encodedStrings = {decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")), decryptString(xorChars(""))};
    
    /**
     * Failures anywhere in parsing, construction or execution are printed as message entry 0
     * followed by the exception message; main itself then returns normally.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // The exit with status 1 comes before createCommand, so asking for help never
                // touches the configuration file or the manager.
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            System.out.println(encodedStrings[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[8]);
        System.out.println();
        System.out.println(encodedStrings[7]);
        System.out.println();
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[6]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // The host goes through the inherited getStringValue together with message entry 2. For
        // the port, 443 is passed as the default to getLongValue and the result is cut to int, so
        // 4294967739 (2^32 + 443) becomes 443.
        String host = getStringValue(CMD, HOST_OPT, encodedStrings[2]);
        int port = getLongValue(CMD, PORT_OPT, encodedStrings[1], new Long(443)).intValue();
        // The key option is optional; when it is absent an empty alias name is passed on, and
        // process still hands it to getKey.
        String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT): "";
        return new EnableHttpsCommand(getConfigFile(), host, port, key);
    }

    public EnableHttpsCommand(String configFile, String host, int port, String key) throws ManagerException {
        super(configFile);
        this.host = host;
        this.port = port;
        this.key = key;
    }

    /**
     * The read must come before the update because the update request is rebuilt from the fetched
     * configuration, settings and options. Apart from the four HTTPS fields, the configuration
     * goes back exactly as read.
     */
    @Override
    protected void process()throws Exception {
        System.out.println(encodedStrings[3]);
        CommonEventContext ctx = manager.getContext();
        ConfigurationRequest confRequest = new ConfigurationRequest(ctx);
        manager.executeRequest(confRequest);
        WebConfiguration webConf = confRequest.getConfiguration();
        webConf.setHttpsAddress(host);
        webConf.setHttpsPort(port);
        webConf.setHttpsEnabled(true);
        // The stored alias is whatever the inherited getKey returns for the given key text, not
        // the raw option value.
        webConf.setKeyAlias(getKey(key));
        // The update reuses the read's context, so both requests run in one manager context.
        ConfigurationUpdateRequest updateConfRequest = new ConfigurationUpdateRequest(ctx, webConf, confRequest.getSettings(), confRequest.getOptions());
        manager.executeRequest(updateConfRequest);
        System.out.println(encodedStrings[4]);
    }

    /**
     * Only a one-character input is altered, by XOR with 'k'; longer or shorter input is returned
     * as its unchanged char array.
     */
    private static char[] xorChars(String s) {
        char[] s_ch = s.toCharArray();
        if(s_ch.length == 1) s_ch[0] ^= 'k';
        return s_ch;
    }

    // Decodes an obfuscated string with a repeating five-byte XOR key
    private static String decryptString(char[] s) {
        // Works in place on the passed array. Position i is XORed with the value picked by i % 5,
        // so the pattern repeats every five characters. A single character from xorChars ends up
        // XORed with 'k' and then 0x46. The interned result lets equal texts share one instance.
        int length = s.length;

        for(int i=0; length>i; i++) {
                switch(i%5) {
                        case 0:
                                s[i] ^= 0x46;
                                continue;
                        case 1:
                                s[i] ^= 0x04;
                                continue;
                        case 2:
                                s[i] ^= 0x52;
                                continue;
                        case 3:
                                s[i] ^= 0x73;
                                continue;
                        default:
                                s[i] ^= 'k';
                                continue;
                }
        }

        return (new String(s)).intern();
    }
}
