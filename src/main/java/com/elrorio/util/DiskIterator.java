package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

//:Iterates files from disk with several constraints: recurse into subdirectories yes/no,
//:match the filter against the full path or the file name only, return files only or
//:files and directories; File filter

public class DiskIterator implements Enumeration
{
    static boolean DEBUG = false;
    public static int MAX_RECURSE = 100;
    public static int MAX_FILES_IN_DIR = 1000;

    String dir = null;
    String currdir = null;
    int hier = 0;
    int pos[] = new int[MAX_RECURSE];
    boolean recurse;
    boolean dirs;
    boolean matchdirs;
    String filter;
    boolean hasMore = false;
    File nextFile = null;
    boolean consumed = true;
    String list[] = null;


    public DiskIterator(String dir, String filter, boolean recurse, boolean dirs, boolean matchdirs)
    {
        // normalize in case they include a relative

        File dObj = new File(dir);

        // normalize dir
        try
        {
            this.dir = dObj.getCanonicalPath();
        }
        catch (Exception e)
        {
            System.err.println(encodedStrings[5]);
            this.dir = dObj.getAbsolutePath();
        }

        this.currdir = new String(this.dir);

        for (int i = 0; i < MAX_RECURSE; i++)
            this.pos[i] = 0;

        this.filter = new String(filter);
        this.recurse = recurse;
        this.dirs = dirs;
        this.matchdirs = matchdirs;

        File f = new File(this.dir);
        this.list = f.list();

        if (DEBUG)
        {
            try
            {
                System.out.print(encodedStrings[12] + f.getCanonicalPath());
            }
            catch (Exception e)
            {
                System.err.println(encodedStrings[5]);
                System.out.println(encodedStrings[13] + f.getAbsolutePath());
            }
            System.out.print(recurse ? encodedStrings[9] : "");
            System.out.print(dirs ? encodedStrings[11] : "");
            System.out.print(matchdirs ? encodedStrings[7] : "");
            System.out.print(encodedStrings[10]);
            System.out.print(this.list.length);
            System.out.println(encodedStrings[8]);
            System.out.println(encodedStrings[3] + filter);
        }
    }  // end c'tor


    public Object nextElement()
    {
        if (this.consumed)
            this.doNext();

        this.consumed = true;
        return this.nextFile;

    }  // end nextElement method


    public boolean hasMoreElements()
    {
        if (this.consumed)
            this.doNext();

        return this.hasMore;

    }  // end hasMoreElements method


    private void doNext()
    {
        if (DEBUG)
        {
            System.out.println(encodedStrings[4] + this.currdir);
        }

        while ((this.hier != -1) && (this.consumed == true))
        {
            if (DEBUG)
            {
                System.out.println(encodedStrings[2] + this.currdir);
                System.out.println(encodedStrings[1] + Integer.toString(this.hier));
                System.out.println(encodedStrings[3] + this.filter);
                System.out.println(encodedStrings[0] + Integer.toString(this.pos[this.hier]));
            }

            // More files in the list?
            if (this.pos[this.hier] != this.list.length)
            {
                String curr = this.list[this.pos[this.hier]];
                File currFile = new File(this.currdir + File.separator + this.list[this.pos[this.hier]]);

                if (DEBUG)
                    System.out.println(encodedStrings[6] + this.currdir + File.separator + this.list[this.pos[this.hier]]);

                // Is a curr directory?
                if (currFile.isDirectory())
                {
                    // Skip directory
                    if ((this.recurse == false) && (this.dirs == false))
                    {
                        this.pos[this.hier]++;
                    } // end if

                    // Descend into the subdirectory without returning it
                    else if ((this.recurse == true) && (this.dirs == false))
                    {
                        try
                        {
                            this.currdir = currFile.getCanonicalPath();
                        }
                        catch (Exception e)
                        {
                            System.err.println(encodedStrings[5]);
                            this.currdir = currFile.getAbsolutePath();
                        }
                        this.pos[this.hier]++;
                        this.hier++;
                        this.pos[this.hier] = 0;
                        this.list = new File(this.currdir).list();
                    }  // end if

                    // Return the directory without descending into it
                    else if ((this.recurse == false) && (this.dirs == true))
                    {
                        this.pos[hier]++;
                        this.nextFile = currFile;
                        this.consumed = false;
                        this.hasMore = true;
                    }  // end if

                    // Return the directory and descend into it
                    else  // ((this.recurse == true) && (this.dirs == true))
                    {
                        try
                        {
                            this.currdir = currFile.getCanonicalPath();
                        }
                        catch (Exception e)
                        {
                            this.currdir = currFile.getAbsolutePath();
                        }

                        this.pos[this.hier]++;
                        this.nextFile = currFile;
                        this.consumed = false;
                        this.hasMore = true;
                        this.hier++;
                        this.pos[this.hier] = 0;
                        this.list = new File(this.currdir).list();

                        break;
                    }  // end if
                }

                // CURR is not a directory    
                else
                {
                    boolean add = false;

                    // Match against the full path?
                    if (this.matchdirs == true)
                        add = this.match(new String(this.filter), currFile.getPath());

                    else
                        add = this.match(new String(this.filter), currFile.getName());

                    if (add)
                    {
                        this.pos[this.hier]++;
                        this.nextFile = currFile;
                        this.consumed = false;
                        this.hasMore = true;

                        break;
                    }

                    // No match, skip the file
                    else
                    {
                        this.pos[this.hier]++;
                    } // end if
                }
            }

            // No more files in curr (sub)directory    
            else
            {
                this.hier--;

                // Back up one directory
                if (this.hier >= 0)
                {
                    if (this.currdir.endsWith(File.separator))
                    {
                        this.currdir = this.currdir.substring(0, (this.currdir.length() - File.separator.length()));
                    }  // end if

                    this.currdir = this.currdir.substring(0, this.currdir.lastIndexOf(File.separator));

                    this.list = new File(this.currdir).list();
                }

                // traversal of full matching filesystem complete
                else
                {
                    break;  // traversal complete
                }  // end if
            }  // end if
        } // end while	    

        if (this.hier == -1)
        {
            this.nextFile = null;
            this.hasMore = false;
            this.consumed = false;
        }  // end if
    }   // end doNext method


    public boolean match(String m, String c)
    {
        int mi = 0;
        int ci = 0;

        do
        {
            boolean cdone = (ci >= c.length());
            boolean fdone = ((mi >= m.length()) || (m.charAt(mi) == '|'));

            if (cdone && fdone)
            {
                return (true);  // m matches c
            }
            else if (cdone || fdone)
            {
                mi = m.indexOf('|', mi);  // Next segment

                if (mi == -1)
                {
                    return (false);  // No match
                }
                else
                {
                    mi++;
                    ci = 0;
                }  // end if
            }

            // Question mark wildcard or literal character
            else if ((m.charAt(mi) == '?') || ((m.charAt(mi) != '*') && (m.charAt(mi) == c.charAt(ci))))
            {
                ci++;
                mi++;
            }

            // Asterisk wildcard
            else if (m.charAt(mi) == '*')
            {
                mi++;

                for (int i = c.length(); i >= ci; i--)
                {
                    if (this.match(m.substring(mi), c.substring(i)))
                    {
                        return (true);
                    }
                }
                mi = m.indexOf('|', mi);

                // No match to wildcard
                if (mi == -1)
                {
                    return (false);
                }
                else
                {
                    mi++;
                    ci = 0;
                }

            }
            else  // No match on this item
            {
                mi = m.indexOf('|', mi);

                // No match
                if (mi == -1)
                {
                    return (false);
                }
                else
                {
                    mi++;
                    ci = 0;
                }
            }
        }
        while (true);
    }   // end match


    /* Encoded strings  */

    private static final String encodedStrings[] =
            {
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars(""))
            };

    /**
     * Converts an encoded string constant to characters. Strings shorter than two
     * characters get their first character XOR'ed with a fixed key.
     *
     * @param ciphertext encoded string
     * @return char[] characters of the encoded string
     */
    private static char[] decodeChars(String ciphertext)
    {
        char[] eB = ciphertext.toCharArray();

        if (eB.length == 1)
        {
            eB[0] = (char) ((int) eB[0] ^ 123);
        } // end if

        return eB;

    }  // end decodeChars method

    /**
     * Decodes the characters by XOR'ing each one with a key chosen by its position.
     */
    private static String decodeString(char ca[])
    {
        for (int i = 0, s = ca.length; i < s; i++)
        {
            ca[i] ^= ((i % 5 == 0) ? 75 : ((i % 5 == 1) ? 121 : ((i % 5 == 2) ? 52 : ((i % 5 == 3) ? 111 : 123))));
        }

        return new String(ca).intern();

    }  // end decodeString method


}  // end DiskIterator class
