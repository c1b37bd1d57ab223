/*
 * Polls once a second while the watched command runs; when the summed ticks reach its timeout, it
 * flags the owner in error, aborts the command and removes it from the owner's handler.
 */
package com.elrorio.inet.transport;

class TimeoutWatcher extends Thread
{
	private ExpectCommand connection = null;
	final ExpectCommand owner;

	public TimeoutWatcher(ExpectCommand owner , ExpectCommand con)
	{
        super();
        this.owner = owner;
        connection = con;
    }

	@Override
	public void run()
	{
		long count = 0;
		while(connection.isRunning())
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(Exception ex){}
			// A full tick counts even after an interrupted sleep; a 2500 ms timeout fires at the
			// third tick, when the count is 3000.
			count += 1000;
			if(count >= connection.getTimeout())
			{
                ExpectCommand.setError(owner,true);
				connection.abort();
				ExpectCommand.handlerOf(owner).removeCommand(connection);
			}
		}
	}
}
