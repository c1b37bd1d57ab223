/*
 * Reads a domain, a group name, a virtual path, a local directory and a force flag, and builds a
 * command that adds a group whose only resource maps that directory to the virtual path. process
 * first checks whether the group exists through the inherited getGroup. If it exists and the flag
 * is absent, process prints a message and stops; otherwise it sends a new Group to
 * manager.addGroup. The static parser and message table are shared by main, printUsage,
 * createCommand and process.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Command-line utility that adds a group with one local directory to a domain.
 */
public class AddGroupCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption FORCE_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PATH_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    /**
     * The parser holds all six options, in an order that differs from their declaration order.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPT, GROUP_OPT, FORCE_OPT, PATH_OPT, HELP_OPT, VIRTUAL_PATH_OPT });

    private final String domain;
    private final String group;
    private final String virtualPath;
    private final String directory;
    private final boolean replaceExisting;
    /**
     * Seventeen entries, each read by fixed index, so reordering or removing one changes the text
     * shown at its call sites.
     */
    private static final String[] strings = {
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
            decryptString(xorChars(""))};

    public static void main(String[] args) {

        try {
            CMD.setArguments(args);
            // Help is handled before any command is built, and the JVM exits with status 1.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand addGroupCmd = createCommand();
            addGroupCmd.execute();
        } catch (Exception e) {
            // Entry 16 prefixes the message of any exception from parsing, construction or
            // execution; main then returns normally.
            System.out.println(AddGroupCommand.strings[16] + e.getMessage());
        }
    }

    private static void printUsage() {
        // Usage lines are printed in index order 5, 10, 6, 11, 7, 9, 8, 4, with blank lines after
        // the first two.
        System.out.println(AddGroupCommand.strings[5]);
        System.out.println();
        System.out.println(AddGroupCommand.strings[10]);
        System.out.println();
        System.out.println(AddGroupCommand.strings[6]);
        System.out.println(AddGroupCommand.strings[11]);
        System.out.println(AddGroupCommand.strings[7]);
        System.out.println(AddGroupCommand.strings[9]);
        System.out.println(AddGroupCommand.strings[8]);
        System.out.println(AddGroupCommand.strings[4]);
    }

    private static AbstractCommand createCommand() throws Exception {
        final String domain = getStringValue(CMD, DOMAIN_OPT, AddGroupCommand.strings[1]);
        final String groupName = getStringValue(CMD, GROUP_OPT, AddGroupCommand.strings[0]);
        final String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, AddGroupCommand.strings[3]);
        final String dirPath = getStringValue(CMD, PATH_OPT, AddGroupCommand.strings[2]);
        // replaceExisting is true only when the force option appears; otherwise it is false.
        final boolean replaceExisting = CMD.isSet(FORCE_OPT);
        return new AddGroupCommand(getConfigFile(), domain, groupName, virtualPath, dirPath, replaceExisting);
    }

    public AddGroupCommand(String serverNamingPort, String domain, String group, String virtualPath, String directory, boolean replaceExisting) throws ManagerException {
        super(serverNamingPort);
        this.domain = domain;
        this.group = group;
        this.directory = directory;
        this.virtualPath = virtualPath;
        this.replaceExisting = replaceExisting;
    }

    @Override
    protected void process() throws Exception {
        // groupExists runs whether or not the flag is set. With the flag set, an existing group is
        // passed to addGroup exactly as a new one would be.
        if (this.groupExists() && !this.replaceExisting) {
            System.out.println(AddGroupCommand.strings[15]);
            return;
        }

        System.out.println(AddGroupCommand.strings[13]);
        // The directory is mapped with a freshly constructed AccessPermissions and true as the
        // last argument.
        VirtualFileDescriptor vfileResource = new VirtualLocalFileDescriptor(this.virtualPath, new AccessPermissions(), this.directory, true);
        // The Group carries exactly one resource; resources of any group already stored under this
        // name are not copied into it.
        Group newGroup = new Group(this.group, new VirtualFileDescriptor[] { vfileResource });
        this.manager.addGroup(this.domain, newGroup);
        System.out.println(AddGroupCommand.strings[12] + this.group + AddGroupCommand.strings[14]);
    }

    /**
     * Existence is inferred from getGroup: a normal return means true, and NoSuchGroupException
     * means false. Any other exception propagates through process to main.
     */
    private boolean groupExists() throws Exception {
        try {
            getGroup(this.domain, this.group);
            return true;
        } catch (AbstractCommand.NoSuchGroupException e) {
            return false;
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 0x40; other inputs, including empty ones,
     * come back as plain char arrays.
     */
    private static char[] xorChars(String source) {
        char[] chars = source.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index modulo 5 through 'Q', 'R', 't', 'c',
     * '@'. For example, index 8 gives 8 % 5 = 3 and so key 'c'. The interned result shares one
     * instance with equal strings.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;

            switch (i % 5) {
            case 0:
                key = 'Q';
                break;
            case 1:
                key = 'R';
                break;
            case 2:
                key = 't';
                break;
            case 3:
                key = 'c';
                break;
            default:
                key = '@';
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
