/*
 * Message of type 60 that holds a name, an instruction, a language tag and an array of TaggedText
 * prompts, and that can be read from or written to a byte stream. readFrom parses three BinaryData
 * blocks, then a 32-bit prompt count followed by the prompts. writeTo lets the superclass emit the
 * type and then writes the same fields in the same order, so the two methods must stay in step.
 * The prompt array is cloned on construction and on every get.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PromptMessage extends TypedPacket
{
    public static final int MESSAGE_TYPE = 60;

    private final String name;
    private final String instruction;
    private final String languageTag;
    private final TaggedText[] prompts;

    public static PromptMessage readFrom(InputStream in) throws IOException
    {
        // shared flow state; a non-zero value ends the loop early
        int flowState = TaggedText.flowState;
        Assert.notNull(in);
        // Each text field is a BinaryData block decoded with a charset named in LABELS. The name
        // and the instruction use LABELS[1], and the language tag uses LABELS[0].
        String name = new String(BinaryData.readBlockStrict(in), LABELS[1]);
        String instruction = new String(BinaryData.readBlockStrict(in), LABELS[1]);
        String languageTag = new String(BinaryData.readBlockStrict(in), LABELS[0]);
        int promptCount = UInt32.readUInt32AsInt(in);
        // A negative count is rejected before any prompt is read. For example, -1 throws an
        // IOException that includes that value.
        if(promptCount < 0)
        {
            throw new IOException("Invalid prompt count: " + promptCount);
        }
        // The list is not pre-sized from the count read off the stream, so a large count causes no
        // allocation ahead of the actual reads.
        List<TaggedText> promptList = new ArrayList<TaggedText>();
        for(int i = 0; i < promptCount; i++)
        {
            promptList.add(TaggedText.read(in));
            if(flowState != 0)
            {
                break;
            }
        }
        // The list is converted to an array because the constructor takes an array and clones it.
        TaggedText[] prompts = promptList.toArray(new TaggedText[promptList.size()]);

        PromptMessage message = new PromptMessage(name, instruction, languageTag, prompts);
        if(Event.flowState != 0)
        {
            flowState++;
            TaggedText.flowState = flowState;
        }

        return message;
    }

    /**
     * Entries 0 and 1 are used as charset names and the others as toString text. All of them are
     * built when the class loads.
     */
    private static final String[] LABELS =
    {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    public PromptMessage(String name, String instruction, String languageTag, TaggedText[] prompts)
    {
        super(MESSAGE_TYPE);
        Assert.notNull(name);
        Assert.notNull(instruction);
        Assert.notNull(languageTag);
        Assert.notNull(prompts);
        this.name = name;
        this.instruction = instruction;
        this.languageTag = languageTag;
        // The clone copies the array but not the TaggedText objects it refers to.
        this.prompts = prompts.clone();
    }

    public String getName()
    {
        return name;
    }

    public String getInstruction()
    {
        return instruction;
    }

    public String getLanguageTag()
    {
        return languageTag;
    }

    public TaggedText[] getPrompts()
    {
        // Each call returns a new array, so changes made to it do not reach this message.
        return prompts.clone();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        int flowState = TaggedText.flowState;
        Assert.notNull(out);
        // The superclass writes the message type first. readFrom starts at the name, so whoever
        // calls it must already have consumed that type.
        super.writeTo(out);
        // The charsets must match those in readFrom: LABELS[1] for the name and the instruction,
        // and LABELS[0] for the language tag.
        BinaryData.writeBlockChecked(name.getBytes(LABELS[1]), out);
        BinaryData.writeBlockChecked(instruction.getBytes(LABELS[1]), out);
        BinaryData.writeBlockChecked(languageTag.getBytes(LABELS[0]), out);
        // The count is written before the prompts, which matches the order readFrom reads them.
        UInt32.writeIntValue(prompts.length, out);
        for(int i = 0; i < prompts.length; i++)
        {
            prompts[i].write(out);
            if(flowState != 0)
            {
                break;
            }
        }
    }

    @Override
    public String toString()
    {
        int flowState = TaggedText.flowState;
        // Prompts are appended in order, with LABELS[6] placed only between entries, so three
        // prompts get two separators.
        StringBuffer s = new StringBuffer();
        s.append(LABELS[7]);
        s.append(LABELS[4]).append(name);
        s.append(LABELS[5]).append(instruction);
        s.append(LABELS[3]).append(languageTag);
        s.append(LABELS[2]);
        for(int i = 0; i < prompts.length; i++)
        {
            s.append(prompts[i]);
            if(i < prompts.length - 1)
            {
                s.append(LABELS[6]);
            }
            if(flowState != 0)
            {
                Event.flowState++;
                break;
            }
        }

        return s.toString();
    }

    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // Only a one-character input gets this extra XOR before decodeString runs.
            chars[0] ^= 0x7F;
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for(int i = 0, len = chars.length; i < len; i++)
        {
            // Each char is XORed with the key for its index modulo 5.
            chars[i] = (char)(chars[i] ^ escapeCode(i));
        }

        return new String(chars).intern();
    }

    private static int escapeCode(int index)
    {
        // For non-negative indexes, the cases cover every value of index % 5.
        switch(index % 5)
        {
            default:
            case 0:
                return 18;
            case 1:
                return 72;
            case 2:
                return 106;
            case 3:
                return 54;
            case 4:
                return 127;
        }
    }
}
