/*
 * Runs items one at a time on its own thread, taking them from an unbounded queue and passing each
 * to the subclass's process method. enqueue drops null. stopWorker clears running and queues the
 * poison object, so a blocked take wakes up and run returns.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class QueueWorkerThread extends Thread
{
	public final BlockingQueue queue = new LinkedBlockingQueue();
	public volatile boolean running = true;

    public abstract void process( Object o );

	public QueueWorkerThread( Object poison )
	{
		this.poisonPill = poison;
	}


	public final Object poisonPill;


	public void enqueue( Object itemToQueue )
	{
        if (itemToQueue == null) {
            return;
        }

		queue.offer( itemToQueue );

	}


    public void stopWorker()
    {
        if (!running)
            return;
	    running = false;
	    queue.offer( poisonPill );
	    System.out.println( String.valueOf( this.getName() ) + " finish" );
    }

    @Override
    public void run()
    {
        Object itemToQueue;
        do
        {
            // running is checked before each take, so after stopWorker the loop ends on its next
            // pass even if items are still queued.
            if (!running)
                return;
            try
            {
                itemToQueue = queue.take();
            }
            catch ( InterruptedException e )
            {
                // An interrupt does not end the thread; it returns to the running check and waits
                // again.
                continue;
            }
            // The comparison is by identity, so only that exact object stops the loop.
            if ( itemToQueue == poisonPill )
            {
                return;
            }

            // A failing item is logged as a warning, and the loop moves on to the next one.
            try
            {
                process(itemToQueue);
            }
            catch ( Exception e )
            {
                Logger.getGlobal().log(Level.WARNING, e.toString());
            }
        } while ( true );
    }

}
