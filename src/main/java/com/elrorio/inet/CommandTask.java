package com.elrorio.inet;

import com.elrorio.inet.hostkeys.Connection;
import com.elrorio.util.task.AbstractTask;

/**
 * Runs as an AbstractTask by handing all of its state and work to one MultiCommand. The host key,
 * user, transport and delay accessors read and write that MultiCommand, and isDone, cancel and
 * execute forward to it. On start it rebuilds the MultiCommand's task list from the host key. It
 * adds a KeyExchangeTask when the key has a key exchange, and a PromptCommand followed by a
 * PromptAnswers holding the password when the key has one. clone builds a new MultiCommand from
 * the existing one, and an error passed to onError takes precedence in getError over the
 * MultiCommand's own error.
 */
public class CommandTask extends AbstractTask implements Command
{

	public CommandTask()
	{
		super();

		commands = new MultiCommand();
	}

	public CommandTask(final CommandTask another)
	{
		super();

		// The copy gets its own MultiCommand built from the source's, so two tasks never share one
		// instance.
		commands = new MultiCommand(another.commands);
	}

	public Connection getHostKey()
	{
		return commands.getConnection();
	}

	public void setHostKey(final Connection key)
	{
		commands.setConnection(key);
	}

	public String getUser()
	{
		return commands.getName();
	}

	public void setUser(final String user)
	{
		commands.setName(user);
	}

	public SshClientTransport getTransport()
	{
		return commands.getChannel();
	}

	public void setTransport(final SshClientTransport transport)
	{
		commands.setChannel(transport);
	}

	public boolean isSecure()
	{
		return commands.isSuccessful();
	}

	public boolean isVerbose()
	{
		return commands.isConfigured();
	}

	public String getPath()
	{
		return commands.getMessages();
	}

	public long getDelay()
	{
		return commands.getDelay();
	}

	public void setDelay(final long delay)
	{
		commands.setDelay(delay);
	}

	// Cloneable Methods ------------------------------------------------------

	@Override
	public Object clone()
	{
		return new CommandTask(this);
	}

	// Task Methods -----------------------------------------------------------

	@Override
	public boolean isDone()
	{
		return commands.isDone();
	}

	@Override
	public void cancel()
	{
		commands.cancel();
	}

	// Overrides --------------------------------------------------------------

	public Throwable getError()
	{
		// An error recorded by onError wins; only without it is the MultiCommand asked.
		return error != null ? error : commands.getError();
	}

	@Override
	protected void onStart()
	{
		// Clearing first stops sub-tasks from an earlier start from piling up when the task is
		// started again.
		commands.clearTasks();

		// getHostKey must return a non-null Connection here, since it is dereferenced without a
		// check.
		if (getHostKey().getKeyExchange() != null)
		{
			commands.addTask(new KeyExchangeTask());
		}

		if (getHostKey().getPassword() != null)
		{
			// The prompt is queued before its answers, so the answers come after it in the task
			// list.
			commands.addTask(new PromptCommand());
			PromptAnswers setValue = new PromptAnswers();
			setValue.addAnswer(PARAM_KEY, getHostKey().getPassword());
			commands.addTask(setValue);
		}
	}

	@Override
	protected void onError(final Throwable cause)
	{
		error = cause;
	}

	@Override
	protected void execute()
	{
		// Runs whatever task list onStart last built.
		commands.run();
	}

	// Attributes -------------------------------------------------------------

	protected Throwable error;

	/**
	 * Single delegate holding every setting and sub-task of this task.
	 */
	private final MultiCommand commands;

	// Constants --------------------------------------------------------------

	private static final String PARAM_KEY = xorDecrypt(xorPrepare(""));

	// Helpers ----------------------------------------------------------------

	private static char[] xorPrepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			// Only a one-character string gets this extra XOR; longer strings reach xorDecrypt
			// unchanged.
			chars[0] ^= 0x2b;
		}
		return chars;
	}

	private static String xorDecrypt(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			final char c = chars[i];
			int mask;
			// The mask cycles through five values by character position modulo 5.
			switch (i % 5)
			{
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 12;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 8;
					break;
				default:
					mask = 43;
					break;
			}
			chars[i] = (char) (c ^ mask);
		}
		return new String(chars).intern();
	}
}
