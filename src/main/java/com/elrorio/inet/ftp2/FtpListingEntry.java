package com.elrorio.inet.ftp2;

import java.io.Serializable;

/**
 * A class for storing information about a file/folder on the FTP server.
 * 
 */
public class FtpListingEntry implements Serializable {
    /** File type */
    public static final int TYPE_FILE      = 0;
    /** Directory type */
    public static final int TYPE_DIRECTORY = 1;
 
    /** Full filename */
    private String name;
    /** File size */
    private long size;
    /** File's owner */
    private String owner;
    /** File's group */
    private String group;
    /** File's permissions */
    private String permissions;
    /** Date Information */
    private String date;
    /** File modification time */
    private String time;
    /** Is a directory */
    private boolean directory;
    /** Is a link */
    private boolean link;
    /** Link's target */
    private String linkTarget;
    /** the Listing position in the entire listing */
    private int position = 0;
    /** FileListParser to parse the listing */
    private FileListParser parser;
    /** the raw line retrieved from connection */
    private String rawLine;


    /**
     * Creates a new FtpListingEntry.
     * @param name String Filename
     * @param size long Filesize
     * @param owner String Owner of file
     * @param group String Group
     * @param permissions String Permissions (in ls format)
     * @param date String The entry's date
     * @param time String The entry's time
     * @param directory boolean Whether entry is a directory
     * @param link boolean Whether entry is a link
     * @param linkTarget String Link's target
     * @param position int Position in raw listing
     * @param rawLine String Raw File Entry
     */
    public FtpListingEntry(String  name,
                           long    size,
                           String  owner,
                           String  group,
                           String  permissions,
                           String  date,
                           String  time,
                           boolean directory,
                           boolean link,
                           String  linkTarget,
                           int     position,
                           String  rawLine) {
        this.name         = name;
        this.size         = size;
        this.owner        = owner;
        this.group        = group;
        this.permissions  = permissions;
        this.date         = date;
        this.time         = time;
        this.directory    = directory;
        this.link         = link;
        this.linkTarget   = linkTarget;
        this.position     = position;
        this.rawLine      = rawLine;
    }

    /**
     * Creates a new FtpListingEntry with the specified filename.  To populate
     * the rest of the object, include the methods "set(*)'s" described below.
     * @param name String
     */
    public FtpListingEntry(String name) {
        this.name = name;
    }

    /**
     * Creates a new FtpListingEntry with the specified filename and raw list
     * line.  To populate the rest of the object, include the methods 
     * "set(*)'s" described below.
     * @param name String
     * @see FileListParser
     */
    public FtpListingEntry(String name,String rawLine,FileListParser parser) {
        this(name);
        this.rawLine = rawLine;
        this.parser = parser;
    }

    /**
     * Creates a new FtpListingEntry with the specified filename.  To populate 
     * the rest of the object, inlcude the methods "set(*)'s" described below.
     * @see FileListParser
     */
    public FtpListingEntry(String name, FileListParser parser) {
        this(name);
        this.parser = parser;
    }

    /**
     * Sets the filename.
     * @param name String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the filename.
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the size.
     * @param size String
     */
    public void setSize(String size) {
        try {
            this.size = Long.parseLong(size);
        }
        catch(NumberFormatException e) {
            this.size = 0L;
        }
    }

    /**
     * Returns the filesize.
     * @return long
     */
    public long getSize() {
        return size;
    }

    /**
     * Sets the owner.
     * @param owner String
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Returns the owner.
     * @return String
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Sets the group name.
     * @param group String
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Returns the group name.
     * @return String
     */
    public String getGroup() {
        return group;
    }

    /**
     * Sets the access permissions in the classical form rwx.
     * @param permissions String
     */
    public void setPermissions(String permissions) {
        if (permissions.indexOf('d')!=-1) directory=true;
        if (permissions.indexOf('l')!=-1) link=true;
        this.permissions = permissions;
    }

    /**
     * Returns the permissions.
     * @return String
     */
    public String getPermissions() {
        return permissions;
    }

    /**
     * Return true if this entry is a directory.
     * @return boolean
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * Sets this entry's Directory status (TRUE or FALSE).
     * @param directory boolean
     */
    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /**
     * Return true if this entry is a link.
     * @return boolean
     */
    public boolean isLink() {
        return link;
    }

    /**
     * Sets the target of this entry's link.
     * @param target String
     */
    public void setLinkTarget(String target) {
        this.linkTarget = new String(target);
    }

    /**
     * Returns the target of this entry if it is a link, null otherwise.
     * @return String
     */
    public String getLinkTarget() {
        return linkTarget;
    }


    /**
     * Sets the date information of this entry.
     * @param date String The entry's date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the date information of this entry.
     * @return String The entry's date
     */
    public String getDate() {
        return date;
    }

    /**
     * Sets the time of last modification of this entry.
     * @param time String The entry's time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the time of last modification of this entry.
     * @return String The entry's time
     */
    public String getTime() {
        return time;
    }

    /**
     * Sets the position of this entry in a list.
     * @param position int
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the position of this entry in a List.
     * @return int
     */
    public int getPosition() {
        return position;
    }

    /**
     * Returns the raw line retrieved from the server.
     * @return String ls format listing line
     */
    public String toString() {
        return rawLine;
    }

    /**
     * Return true if this file is hidden, that is, its filename starts with 
     * a dot.
     * @return boolean
     */
    public boolean isHidden() {
        if (getName().startsWith(".")) return true;
        return false;
    }
    
    
    public FileListParser getParser() {
        return parser;
    }
    
    /**
     * Sets the raw listing line for this entry.
     * @param rawLine String
     */
    public void setRawLine(String rawLine) {
        this.rawLine = rawLine;
    }
    
    /**
     * Returns the raw listing line for this entry.
     * @return String
     */
    public String getRawLine() {
        return rawLine;
    }
    
   
}
