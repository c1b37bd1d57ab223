/*
 * Deletes entries under a configured local directory according to user-set properties that the
 * workflow fills through the getter/setter pairs and describes through DESCRIPTORS. execute
 * compiles a name filter, builds a FileWatcherConfig that carries the optional age limit, then
 * walks the directory: plain files go to deleteFile and subdirectories to deleteDirectory, which
 * recurses back into deleteFiles when recursive is set. Each subdirectory is checked for emptiness
 * only after its own contents have been processed. The shared flags deleteEmptyDirectories,
 * recursive and isUserDirectory are read during the walk, so they must be set before execute runs.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileWatcherConfig;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import java.io.File;

public class DeleteFilesAction
    extends AbstractAction
{
    /**
     * Built once at class load by decodeToString and handed out unchanged by getDescription.
     */
    private static final String    DESCRIPTION = decodeToString(toXorChars(""));
    /**
     * Assigned in the static block at the end of the class, after every helper it calls is usable.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Root of the walk; execute lists it with File.listFiles, which returns null for a path that
     * is not a readable directory, so this must name an existing directory.
     */
    private String                 directory;
    /**
     * Must be non-null because execute calls length() on it; an empty string selects PositiveRegex
     * instead of a compiled pattern.
     */
    private String                 regularExpression;
    /**
     * When true, a directory whose listing is empty after its contents were processed is removed,
     * subject to the isUserDirectory rule in deleteDirectory.
     */
    private boolean                deleteEmptyDirectories;
    private boolean                recursive;
    /**
     * Only values above zero switch on age filtering; zero, the default, or a negative value
     * leaves the FileWatcherConfig without an age limit.
     */
    private int                    deleteFilesOlderThan = 0;
    /**
     * When true, empty directories directly under the root are kept while deeper empty ones can
     * still be removed.
     */
    private boolean                isUserDirectory = false;

    /**
     * Two fixed pieces of the result message: index 1 goes before the directory path and index 0
     * after it.
     */
    private static final String[] decodedStrings = {
        decodeToString(toXorChars("")),
        decodeToString(toXorChars(""))
    };

    public void setDeleteEmptyDirectories(boolean delEmptyDirectories)
    {
        deleteEmptyDirectories = delEmptyDirectories;
    }

    public boolean getDeleteEmptyDirectories()
    {
        return deleteEmptyDirectories;
    }

    public void setDeleteFilesOlderThan(int delFilesOlderThan)
    {
        deleteFilesOlderThan = delFilesOlderThan;
    }

    public int getDeleteFilesOlderThan()
    {
        return deleteFilesOlderThan;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    public void setDirectory(String newDirectory)
    {
        directory = newDirectory;
    }

    public String getDirectory()
    {
        return directory;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public void setIsUserDirectory(boolean newUserDirectory)
    {
        isUserDirectory = newUserDirectory;
    }

    public boolean getIsUserDirectory()
    {
        return isUserDirectory;
    }

    public void setRecursive(boolean newRecursive)
    {
        recursive = newRecursive;
    }

    public boolean getRecursive()
    {
        return recursive;
    }

    public void setRegularExpression(String newRegularExpression)
    {
        regularExpression = newRegularExpression;
    }

    public String getRegularExpression()
    {
        return regularExpression;
    }

    /**
     * Builds the filter and the deletion config, then runs one walk from the root with isNested
     * false. resultMessage is set only if the walk finishes without throwing.
     */
    @Override
    public void execute()
        throws Exception
    {
        File targetDirectory = new File(directory);
        // A non-empty pattern is compiled case-insensitively, so a pattern such as "\.tmp$" also
        // matches "A.TMP".
        Regex filter = (regularExpression.length() > 0)
            ? new Perl5RegexFactory().setCaseInsensetiveCompilation().create(regularExpression)
            : new PositiveRegex();
        FileWatcherConfig deletedFilesConfig = new FileWatcherConfig();

        // For example, deleteFilesOlderThan = 30 passes 30 to setMaxAgeDays and enables age
        // filtering; with 0 neither setter is called.
        if (deleteFilesOlderThan > 0)
        {
            deletedFilesConfig.setMaxAgeDays(deleteFilesOlderThan);
            deletedFilesConfig.setFilterByAge(true);
        }

        // isNested false marks the root's direct children as top level, which is what the
        // isUserDirectory check in deleteDirectory relies on.
        deleteFiles(targetDirectory, false, filter, deletedFilesConfig);
        resultMessage = decodedStrings[1] + targetDirectory.getAbsolutePath() + decodedStrings[0];
    }

    /**
     * Handles one subdirectory. Recursion happens first so that files removed inside it are gone
     * before its emptiness is tested. Example with isUserDirectory true and recursive true:
     * root/a/b empty is reached with isNested true and removed; root/a is then tested with
     * isNested false and kept even if now empty.
     */
    private void deleteDirectory(File targetDirectory, boolean isNested, Regex filter, FileWatcherConfig deletedFiles)
        throws Exception
    {
        if (recursive)
        {
            // Everything below this level counts as nested, so isUserDirectory no longer protects
            // it.
            deleteFiles(targetDirectory, true, filter, deletedFiles); //^ recursive
        }

        if (deleteEmptyDirectories)
        {
            // Listed after the recursive pass, so an empty listing reflects the deletions just
            // made.
            File[] files = targetDirectory.listFiles();
            if (files.length == 0 && (!isUserDirectory || isNested))
            {
                targetDirectory.delete();
            }
        }
    }

    /**
     * Matches against the bare name only, not the path. The actual removal goes through the
     * FileWatcherConfig, which carries any age limit set in execute.
     */
    private void deleteFile(File target, Regex filter, FileWatcherConfig deletedFiles)
        throws Exception
    {
        if (filter.matches(target.getName()))
        {
            deletedFiles.delete(target);
        }
    }

    /**
     * Visits each entry of targetDir once. Directories are handed to deleteDirectory rather than
     * matched by name, and regular files are tested by deleteFile. isNested is passed down
     * unchanged to deleteDirectory.
     */
    private void deleteFiles(File targetDir, boolean isNested, Regex filter, FileWatcherConfig deletedFiles)
        throws Exception
    {
        for (File file : targetDir.listFiles())
        {
            if (file.isDirectory())
            {
                deleteDirectory(file, isNested, filter, deletedFiles);
                if (AbstractRemoteAction.branchFlag != 0)
                {
                    deleteFile(file, filter, deletedFiles);
                }
            }
            else
            {
                deleteFile(file, filter, deletedFiles);
            }

            if (AbstractRemoteAction.branchFlag != 0)
            {
                break;
            }
        }
    }

    /**
     * Works on the fresh array from toCharArray. Only a one-character input is changed, by XOR
     * with 115; any other length is returned as is.
     */
    private static char[] toXorChars(String text){
        char[] chars = text.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 115;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5: 0→114, 1→116, 2→124, 3→116,
     * 4→115. For example, index 7 gives 7 % 5 = 2 and uses 124. The array is overwritten in place
     * and the result is interned.
     */
    private static String decodeToString(char[] encryptedData){
        String result;
        char[] chars = encryptedData;
        int a = chars.length;
        for (int b = 0; a > b; b++) {
            char ch = chars[b];
            int key;
            switch( b % 5 ) {
                case 1: key = 116;
                    break;
                case 4: key = 115;
                    break;
                case 3: key = 116;
                    break;
                case 0: key = 114;
                    break;
                case 2: key = 124;
                    break;
                default: key = 115;
            }
            chars[b] = (char)(ch ^ key);
        }
        result = new String(chars);
        return result.intern();
    }

    static {
        // Seven entries: six built from decoded names, with directory, boolean and integer field
        // types, followed by the LOG_ACTION_DESCRIPTOR shared from the superclass.
        DESCRIPTORS =
            new PropertyDescriptor[]{
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new DirectoryField()),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    false),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new BooleanField(false)),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new IntegerField(0, 0, 65535, 1)),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new BooleanField(false)),
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new BooleanField(false)),
                LOG_ACTION_DESCRIPTOR
            };
    }
}
