package com.elrorio.inet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This interactive responder answers prompts with lines read from the
 * console.
 */
public class ConsolePromptHandler extends BaseTransferTask
{
    /**
     * Creates a new instance of this class.
     */
    public ConsolePromptHandler()
    {
        super();
    }


    /**
     * Creates an independent copy (but not a deep copy) of the given
     * instance.
     *
     * @param opts instance to copy.
     */
    public ConsolePromptHandler(ConsolePromptHandler opts)
    {
        super(opts);
    }


    /**
     * Creates a shallow copy of this instance
     *
     * @return copy of this instance
     */
    @Override
    public Object clone()
    {
        return new ConsolePromptHandler(this);
    }



    /**
     * Responds to the provided prompt.
     *
     * @param prompt interactive instruction and prompts
     * @return response
     */
    @Override
    protected TypedPacket processReply(PromptMessage prompt)
        throws IOException
    {
        System.out.println(prompt.getName());
        System.out.println(prompt.getInstruction());

        TaggedText[] prompts = prompt.getPrompts();
        BufferedReader console = new BufferedReader(
            new InputStreamReader(System.in)
        );
        List replies = new ArrayList();
        for (int i = 0; i < prompts.length; i++)
        {
            System.out.print(prompts[i].getText());
            replies.add(console.readLine());
        }

        String[] replies_ = (String[])replies.toArray(new String[replies.size()]);
        return new InteractiveResponse(replies_);
    }
}
