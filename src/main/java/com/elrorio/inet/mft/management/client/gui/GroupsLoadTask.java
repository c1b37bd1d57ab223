/*
 * A long-running service task that loads the groups of one VFS, named by vfsName, through a
 * GroupsWorker. The caller calls load, which runs the task and checks its outcome, and then reads
 * getGroups. The title shown for the task is resolved through StringResource from a constant built
 * by the decode helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GroupsWorker;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class GroupsLoadTask extends ServiceLongTask
{

    //region Constants

    private static final String title = decode(toChars(""));

    //endregion

    //region Constructor

    public GroupsLoadTask(EventContext context, String vfsName)
    {
        // The worker passed to the superclass is always a GroupsWorker, and the cast in getGroups
        // relies on that.
        super(context, new StringResource(context, title).toString(), new GroupsWorker(context, vfsName));
    }

    //endregion

    //region Public Members

    public Group[] getGroups()
    {
        return ((GroupsWorker)worker).getGroups();
    }

    /**
     * Runs start and then assertSuccess, and returns this so a caller can chain, as in new
     * GroupsLoadTask(ctx, name).load().getGroups().
     */
    public GroupsLoadTask load() throws Throwable
    {
        start();
        assertSuccess();

        return this;
    }

    //endregion

    //region String decoding

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();

        // Only a string of exactly one character has that character XORed with 0x64 here. Empty
        // and longer strings come back as their plain char arrays.
        if (chars.length == 1)
        {
            chars[0] ^= 0x64;
        }

        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;

            // Each char is XORed with a key picked by index modulo 5, in the order 27, 60, 124,
            // 60, 100. Index 7 gives 7 % 5 = 2, so its key is 124.
            switch (i % 5)
            {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 100;
                    break;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        // The array has already been changed in place. intern returns the canonical instance, so
        // equal results share one String object.
        return new String(chars).intern();
    }

    //endregion

}
