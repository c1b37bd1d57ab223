package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A class for parsing file list responses to the command "list" command from a
 * UNIX FTP server.
 * *nix Ftp hosts vary in implementation of their listing command, therefore
 * proprietary FileListParser implemenations may be required to work with
 * specific Ftp hosts.  This class contains predifined methods to parse
 * UNIX list command responses.
 * 
 * @see com.elrorio.inet.ftp2.FileListParser
 */
public class FtpListingParser implements FileListParser {
    private static final String[] dateFormats = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    /**
    *Parses the entries of a listing from the supplied reader
    * and returns them in an Enumeration.
    * @param reader Reader
    * @return Enumeration Enumeration containing FtpListingEntries.
    * @throws IOException
    */
    public Enumeration parseEntries(BufferedReader reader) 
      throws IOException {
        
        String line = "";
        Vector al = new Vector();
       
        FtpListingEntry list = null;
        while ((line = reader.readLine()) != null) {
            if ((list=parseLine(line)) != null) {
                al.add(list);
            }
        }
          
        return al.elements();
    }

    /**   
     * Parses the date of the supplied FtpListingEntry.
     * @param entry FtpListingEntry The entry for which to 
     * return a date.
     * @param tz TimeZone Timezone to which to parse time.
     * @param locale Locale of time and date entries
     * @return Date of entry
     * @throws ParseException if the date cannot be parsed
     * @see com.elrorio.inet.ftp2.FtpListingEntry
    */
    public Date parseDate(FtpListingEntry entry, TimeZone tz, Locale locale) 
      throws ParseException {
       Date date = null;
        try {
            SimpleDateFormat sdf;
            String format = dateFormats[3];
            if (locale != null) {
                sdf=new SimpleDateFormat(format, locale);
            }
            else {
                sdf=new SimpleDateFormat(format, java.util.Locale.US);
            }

            if (tz != null) sdf.setTimeZone(tz);

            date = sdf.parse(entry.getDate()+" "+entry.getTime());

            Calendar cal = new GregorianCalendar();
            int year = cal.get(Calendar.YEAR);
            cal.setTime(date);

            cal.set(Calendar.YEAR, year);
            date = cal.getTime();
        }
        catch (ParseException e) {
            if (locale != null) {
                date=new SimpleDateFormat(dateFormats[2],locale).parse(
                entry.getDate()+" "+entry.getTime());
            }
            else {
                date=new SimpleDateFormat(dateFormats[2],Locale.US).parse(
                entry.getDate()+" "+entry.getTime());
            }
        }
        return date;
    }

    /**   
     * Parses the date of the supplied FtpListingEntry.
     * @param entry FtpListingEntry The entry for which to 
     * return a date.
     * @return Date of entry
     * @throws ParseException if the date cannot be parsed
     * @see com.elrorio.inet.ftp2.FtpListingEntry
    */  
    public Date parseDate(FtpListingEntry entry) throws ParseException {
        return parseDate(entry,null,null);
    }

    /**
     * Parses an FtpListingEntry from the line String.
     * @param line String line to parse.
     * @return FtpListingEntry inflated FtpListingEntry
     * @see com.elrorio.inet.ftp2.FtpListingEntry
     */    
    private FtpListingEntry parseLine(String line) {
        FtpListingEntry list = null;

        StringTokenizer st = new StringTokenizer(line);

        if(st.countTokens() < 8) {
            return (FtpListingEntry)null;
        }
        
        list = new FtpListingEntry("",line,this);
        
        list.setPermissions(st.nextToken());
        st.nextToken();
        list.setOwner(st.nextToken());
        list.setGroup(st.nextToken());
        list.setSize(st.nextToken());
        String month = st.nextToken();
        String day   = st.nextToken();
        list.setDate(month + " " + day);
        String token = st.nextToken();
        if (token.indexOf("") == -1) {
            list.setTime(dateFormats[0]);
        }
        else {
            list.setTime(token);
        }
        StringBuffer sb = new StringBuffer();
        while(st.hasMoreTokens()) {
            sb.append(st.nextToken());
            if(st.hasMoreTokens()) {
                sb.append(" ");
            }
        } 
        list.setName(sb.toString());
        return list;
    }


    /** 
     * Parses a date string, setting its year to the current year.
     * @return Date Parsed Date, or null if the String cannot be parsed.
     * @throws ParseException if String cannot be parsed
     */
    public Date parseDate(String dateStr) throws ParseException {

        Date date = null;

        try {
            SimpleDateFormat sdf=new SimpleDateFormat(dateFormats[1],
            java.util.Locale.US);
            date = sdf.parse(dateStr);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);

            cal.set(Calendar.YEAR, year);
            date = cal.getTime();
        }
        catch (ParseException e) {}
        return date;
    }

      /**
     * Converts string to char array
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= '!';
        return chars;
    }

    /**
     * Converts char array to string
     */
    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) 
            chars[i] ^= "Nu\021\023!"
              .charAt(i % 5);
        return new String(chars).intern();
    }


}
