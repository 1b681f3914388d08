/*
 * Synchronized task holder where add wakes blocked callers of remove; being backed by a Stack,
 * both removal methods return the most recently added task first.
 */
package TalreRio.Util;

import java.util.Stack;

public class Queue
{
	private Stack tasks = new Stack();
	private long defaultTimeout = 100;
	
	public synchronized int size()
	{
		return tasks.size();
	}
    
	public synchronized void add( Object task )
	{
		tasks.push( task );
		notifyAll();
	}
		
	public synchronized Object remove()
	{ 
       
		while(true)
		{
			Object task;
			
			if ( (task = removeNoWait()) != null )
			{
				return task;
			}

			try
			{
				// Wakes at least every 100 ms to retry; an interrupt is logged and the loop
				// continues, so remove returns only a task, never null.
				wait(defaultTimeout);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				Log.error(this,"InterruptedException " + " in remove() method");
			}
		}
    }

	public synchronized Object removeNoWait()
	{
		return (tasks.empty()==false)?tasks.pop():null;
	}
}
