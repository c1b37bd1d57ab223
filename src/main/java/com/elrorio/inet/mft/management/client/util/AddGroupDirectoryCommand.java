/*
 * Maps a local directory to a virtual path inside a group that already exists. process fetches the
 * group through the inherited getGroup and rebuilds its resource array with addPath. It then
 * passes the same Group object, now with the updated resources, to manager.addGroup. A missing
 * group is reported by catching NoSuchGroupException in process, so it prints a message instead of
 * reaching main's error handler. The static parser and message table are shared by main,
 * printUsage, createCommand and process.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Command-line utility that maps a local directory to a virtual path of an existing group.
 */
public class AddGroupDirectoryCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption REALPATH_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(decryptString(xorChars("")), decryptString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decryptString(xorChars("")), false, Integer.MAX_VALUE);
    /**
     * Five options, listed in an order that differs from their declaration order; this command has
     * no force flag.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] { DOMAIN_OPT, GROUP_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT });

    private final String domain;
    private final String group;
    private final String virtualPath;
    private final String realPath;
    /**
     * Eighteen entries, each read by fixed index in main, printUsage, createCommand and process.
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
            decryptString(xorChars("")),
            decryptString(xorChars(""))};

    public static void main(String[] args) {

        try {
            CMD.setArguments(args);
            // Help exits with status 1 before any command is built.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand addGrpDirCmd = createCommand();
            addGrpDirCmd.execute();
        } catch (Exception e) {
            // Entry 10 prefixes the message of any exception that reaches here; main then returns
            // normally.
            System.out.println(AddGroupDirectoryCommand.strings[10] + e.getMessage());
        }
    }

    private static void printUsage() {
        // Usage lines are printed in index order 12, 15, 17, 16, 14, 11, 13, with blank lines
        // after the first two.
        System.out.println(AddGroupDirectoryCommand.strings[12]);
        System.out.println();
        System.out.println(AddGroupDirectoryCommand.strings[15]);
        System.out.println();
        System.out.println(AddGroupDirectoryCommand.strings[17]);
        System.out.println(AddGroupDirectoryCommand.strings[16]);
        System.out.println(AddGroupDirectoryCommand.strings[14]);
        System.out.println(AddGroupDirectoryCommand.strings[11]);
        System.out.println(AddGroupDirectoryCommand.strings[13]);
    }

    private static AbstractCommand createCommand() throws Exception {
        final String domain = getStringValue(CMD, DOMAIN_OPT, AddGroupDirectoryCommand.strings[6]);
        final String groupName = getStringValue(CMD, GROUP_OPT, AddGroupDirectoryCommand.strings[8]);
        final String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, AddGroupDirectoryCommand.strings[7]);
        final String realPath = getStringValue(CMD, REALPATH_OPT, AddGroupDirectoryCommand.strings[9]);
        // The getConfigFile result is passed on to the superclass as serverNamingPort.
        return new AddGroupDirectoryCommand(getConfigFile(), domain, groupName, virtualPath, realPath);
    }

    public AddGroupDirectoryCommand(String serverNamingPort, String domain, String group, String virtualPath, String realPath) throws ManagerException {
        super(serverNamingPort);
        this.domain = domain;
        this.group = group;
        this.virtualPath = virtualPath;
        this.realPath = realPath;
    }

    @Override
    protected void process() throws Exception {
        try {
            System.out.println(AddGroupDirectoryCommand.strings[2]);
            // The group must already exist; nothing is changed before this lookup succeeds.
            Group group = getGroup(this.domain, this.group);
            // The group keeps all its current resources except those at the same virtual path,
            // plus the new one.
            group.setResources(addPath(group.getResources()));
            // The group's full resource array is sent back to the manager. Only
            // NoSuchGroupException is handled below, so other failures from getGroup or addGroup
            // propagate to main.
            this.manager.addGroup(this.domain, group);
            // The success message is printed only after addGroup returns.
            System.out.println(AddGroupDirectoryCommand.strings[1] + this.realPath + AddGroupDirectoryCommand.strings[0] + this.group + AddGroupDirectoryCommand.strings[4]);
        } catch (AbstractCommand.NoSuchGroupException e) {
            System.out.println(AddGroupDirectoryCommand.strings[3] + this.group + AddGroupDirectoryCommand.strings[5]);
        }
    }

    // Replaces any resource already mapped to the virtual path with the new local directory.
    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] oldDescriptors) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow the
        // remove and add calls below.
        List descriptors = new ArrayList(Arrays.asList(oldDescriptors));
        // Removal goes through the iterator, because removing through the list during the loop
        // would throw ConcurrentModificationException.
        for (Iterator iterator = descriptors.iterator(); iterator.hasNext(); ) {
            VirtualFileDescriptor current = (VirtualFileDescriptor) iterator.next();
            // Comparison is exact, case-sensitive string equality, and every match is dropped. For
            // example, resources at paths A, B, A with virtualPath A leave only B after the loop.
            // A resource whose path is null never matches, while a null virtualPath would throw
            // NullPointerException here.
            if (this.virtualPath.equals(current.getPath())) {
                iterator.remove();
            }
        }
        // The new mapping is always appended last, and the remaining resources keep their order,
        // so A, B, A with virtualPath A becomes B followed by the new A.
        descriptors.add(new VirtualLocalFileDescriptor(this.virtualPath, new AccessPermissions(), this.realPath, true));
        // Passing a correctly sized typed array makes toArray fill and return a
        // VirtualFileDescriptor[], so the cast succeeds.
        return (VirtualFileDescriptor[]) descriptors.toArray(new VirtualFileDescriptor[descriptors.size()]);
    }

    /**
     * Only a one-character input is changed, by XOR with 0x1; longer and empty inputs come back as
     * plain char arrays.
     */
    private static char[] xorChars(String source) {
        char[] chars = source.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x1;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index modulo 5 through 7, 53, 82, 7, 1.
     * Indices 0 and 3 share key 7, and index 9 gives 9 % 5 = 4 and so key 1. The result is
     * interned.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;

            switch (i % 5) {
            case 0:
                key = 7;
                break;
            case 1:
                key = 53;
                break;
            case 2:
                key = 82;
                break;
            case 3:
                key = 7;
                break;
            default:
                key = 1;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
