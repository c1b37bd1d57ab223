/*
 * Parses a cookie header into a key, a value and optional attributes (type, encoding, language,
 * date and an enabled flag), exposed through read-only getters. parse unfolds the raw text and
 * hands it to ContentHeader, then splits the quoted value into tokens. The first token supplies
 * the key and value, and each later token goes to applyField, which matches attribute names
 * against a string table. That table is decoded once at class load by xorChars and then xorString,
 * and it also supplies the date patterns and the time zone.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.header.ContentHeader;
import com.elrorio.inet.header.CookieException;
import com.elrorio.util.ByteBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class SetCookie extends ContentHeader
{
    private String key;
    private String cookieValue;
    private String type;
    private boolean enabled;
    private String encoding;
    /**
     * Stays null unless a date attribute parses with one of the two patterns.
     */
    private Date date;
    private String language;

    /**
     * Starts with the pattern at index 2. applyField may replace it with the index-4 pattern, and
     * that replacement stays for later parses on this instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(lookupStrings[2]);
    /**
     * Indexes in use: 0 is matched for the enabled flag, 1 is passed to the superclass, 2 and 4
     * are date patterns, 3 is the date key, 5 is language, 6 is the time zone id, 7 is encoding
     * and 8 is type.
     */
    private static final String[] lookupStrings = {
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
    };


    public SetCookie() throws CookieException
    {
        super("", "", lookupStrings[1]);

        setFoldingEnabled(false);
    }

    public String getKey()
    {
        return key;
    }

    public String getCookieValue()
    {
        return cookieValue;
    }

    public String getType()
    {
        return type;
    }

    public String getLanguage()
    {
        return language;
    }

    public Date getDate()
    {
        return date;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    protected void parseBytes(byte[] bytes) throws CookieException
    {
        parse(new ByteBuffer(bytes));
    }

    @Override
    protected void parse(ByteBuffer byteBuffer) throws CookieException
    {
    	// When HttpException.flag is true, the loop stops after the first token, so only the key
    	// and value are read.
    	boolean bln=HttpException.flag;
        super.parse(new ByteBuffer(unfold(byteBuffer.toString()).getBytes()));
        StringTokenizer st = new StringTokenizer(getQuotedValue(), "");
        // Only the first token sets the key and value; every later token is handled as an
        // attribute.
        boolean first = true;
        while (st.hasMoreTokens())
        {
            parseLine(st.nextToken(), first);
            first = false;
            if(bln)break;
        }
    }

    /**
     * Branches on the token count: two tokens, one token, or otherwise. When the flag is false,
     * each handled branch returns; when it is true, control falls through into the later branches.
     */
    private void parseLine(String s, boolean first)
    {
    	boolean bln=HttpException.flag;
        StringTokenizer st = new StringTokenizer(s, "");
        if (st.countTokens() == 2)
        {
            String key = st.nextToken().trim();
            String value = st.nextToken().trim();
            if (first)
            {
                setKey(key);
                setCookieValue(value);
                if(bln) applyField(key, value);
            }
            else
            {
            	applyField(key, value);
            }
            if(!bln) return;
        }

        if (st.countTokens() == 1)
        {
            String key = st.nextToken().trim();
            if (first)
            {
                setKey(key);
                setCookieValue("");
                // Only when the flag is set does the first token also get checked against entry 0
                // to enable the cookie.
                if(bln) if (key.equalsIgnoreCase(lookupStrings[0])) setEnabled(true);
            }
            else if (key.equalsIgnoreCase(lookupStrings[0])) setEnabled(true);
            if(!bln) return;
        }

        String key = st.nextToken();
        try
        {
            String value = s.substring(s.indexOf("") + 1);
            if (first)
            {
                setKey(key);
                setCookieValue(value);
                if(!bln) return;
            }
            // An IndexOutOfBoundsException from substring skips this whole block, so neither the
            // key nor any field is set.
            applyField(key, value);
        }
        catch (IndexOutOfBoundsException ignore)
        {
        }
    }

    /**
     * Matches the key case-insensitively against entries 8, 7, 5 and 3 and ignores unknown keys.
     * With the flag false the first match returns; with it true, the remaining checks still run.
     */
    private void applyField(String key, String value)
    {
    	boolean bln=HttpException.flag;
        if (key.equalsIgnoreCase(lookupStrings[8]))
        {
            setType(value);
            if(!bln) return;
        }
        if (key.equalsIgnoreCase(lookupStrings[7]))
        {
            setEncoding(value);
            if(!bln) return;
        }
        if (key.equalsIgnoreCase(lookupStrings[5]))
        {
            setLanguage(value);
            if(!bln) return;
        }
        if (key.equalsIgnoreCase(lookupStrings[3]))
        {
            try
            {
                dateFormat.setTimeZone(TimeZone.getTimeZone(lookupStrings[6]));
                setDate(dateFormat.parse(value));
            }
            catch (Exception e)
            {
                // retry with the alternative date pattern
                try
                {
                    // If both patterns fail, the stack trace is printed and the date keeps its
                    // previous value.
                    dateFormat = new SimpleDateFormat(lookupStrings[4]);
                    dateFormat.setTimeZone(TimeZone.getTimeZone(lookupStrings[6]));
                    setDate(dateFormat.parse(value));
                }
                catch (Exception ce)
                {
                    ce.printStackTrace();
                }
            }
        }
    }

    private void setEnabled(boolean b)
    {
        enabled = b;
    }

    private void setType(String s)
    {
        type = s;
    }

    private void setEncoding(String s)
    {
        encoding = s;
    }

    private void setLanguage(String s)
    {
        language = s;
    }

    private void setDate(Date date)
    {
        this.date = date;
    }

    private void setKey(String key)
    {
        this.key = key;
    }

    private void setCookieValue(String cookieValue)
    {
        this.cookieValue = cookieValue;
    }

    // First step of decoding the string table entries
    private static char[] xorChars(String s)
    {
        // Only one-character strings change, XORed with 77; longer strings are returned as they
        // are.
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        {
            cs[0] ^= 77;
        }
        return cs;
    }

    // Second step: XOR each char with a repeating 5-value key
    private static String xorString(char[] cs)
    {
        for (int i = 0, csLength = cs.length; i < csLength; i++)
        {
            // The key repeats every five chars, so position 7 uses 7 % 5 = 2, giving 63.
            cs[i] ^= switch (i % 5)
            {
                case 0 -> 60;
                case 1 -> 77;
                case 2 -> 63;
                case 3 -> 47;
                default -> 77;
            };
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(cs).intern();
    }
}
