/*
 * A command holding one required string argument. getName returns strings[1], and
 * getParametersString puts strings[0] in front of the argument. accept hands the command to a
 * CommandRequestHandler. The constants are rebuilt once at class load by the two XOR helpers at
 * the bottom.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CommandRequest2 extends Command
{
/*--------------------------------------------------
        * Fields
     *--------------------------------------------------*/

    private final String argument;

/*--------------------------------------------------
        * Constructors
     *--------------------------------------------------*/

    public CommandRequest2(Session session, String argument)
    {
        super(session);
        // A null argument is rejected here, so getArgument and getParametersString never see null.
        Assert.notNull(argument);
        this.argument = argument;
    }

/*--------------------------------------------------
        * Properties
     *--------------------------------------------------*/

    public String getArgument()
    {
        return argument;
    }

    @Override
    public String getName()
    {
        return strings[1];
    }

    @Override
    public String getParametersString()
    {
        // No separator is added beyond strings[0]; the argument follows it directly.
        return strings[0] + argument;
    }

/*--------------------------------------------------
        * Handlers methods
     *--------------------------------------------------*/

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((CommandRequestHandler) eventHandler).onCommandRequest(this);
    }

/*--------------------------------------------------
        * Construction
     *--------------------------------------------------*/

    private static final String[] strings = new String[]{
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
    };

    /**
     * Only single-character inputs are XORed with the mask; any other length is returned as is.
     */
    private static char[] toMaskedChars(String s)
    {
        char[] cc = s.toCharArray();
        if (cc.length == 1)
        {
            cc[0] ^= 0x7F;
        }
        return cc;
    }

    /**
     * Each character is XORed in place with the key selected by its index modulo 5, and the string
     * is interned.
     */
    private static String decodeString(char[] c)
    {
        {
            int i = 0;
            for (int ic = c.length; ic > i; i++)
            {
                char[] cc = c;
                cc[i] ^= i % 5 == 0 ? 0x7A : i % 5 == 1 ?
                    0x27 : i % 5 == 2 ?
                    0x5B : i % 5 == 3 ?
                    0x57 : 0x7F;
            }
        }
        return new String(c).intern();
    }

}
