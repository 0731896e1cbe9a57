/*
 * Drains workspaces from a queue and writes each one to the target store with the given settings
 * and listener, saving its entries afterwards when closeAfter is set. Each task adds one to the
 * shared counter when built and subtracts one when process ends, whether it returns or throws. A
 * null taken from the queue ends the loop. run stores any exception for getError instead of
 * throwing it.
 */
package unnamed;

import com.veldefen.core.data.model.Workspace;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Task that does the actual exporting/writing of workspaces.
 */
public class WorkspaceExportTask
    implements Runnable
{

    public final BlockingItemQueue queue;

    public final ConfigFileStore target;

    public final Sized config;

    public final ShortMapping listener;

    public final boolean closeAfter;

    public final CapacityCounter tracker;

    public Exception error;

    public WorkspaceExportTask(
        BlockingItemQueue queue,
        CapacityCounter tracker,
        ConfigFileStore target,
        Sized userPrefs, 
        ShortMapping listener,
        boolean closeAfter
        )
    {
        this.queue = queue;
        this.target = target;
        this.config = userPrefs;
        this.listener = listener;
        this.closeAfter = closeAfter;

        this.tracker = tracker;
        // The count is raised at construction, before run is called, so it stays raised if process
        // never runs.
        this.tracker.add( 1 );
    }

    public final Exception getError()
    {
        return error;
    }

    public final void process()
        throws IOException, InterruptedException, SAXException
    {
        boolean request = true;
        try
        {
            while ( request )
            {
                // A null item is the stop signal. Any exception ends the loop and leaves later
                // items unprocessed.
                Workspace work = (Workspace)queue.take();
                if ( null == work )
                {
                    request = false;

                }
                else
                {
                    WorkspaceWriter.write( work, target, config, false, listener );
                    if ( closeAfter )
                    {
                        work.saveEntries();
                    }


                }

            }
        }
        finally
        {
            // This runs on every exit path, so the constructor's increment is balanced exactly
            // once per process call.
            tracker.subtract( 1 );
        }
    }

    @Override
    public final void run()
    {
        try
        {
            process();

        }
        catch ( Exception e )
        {
            // Every exception, including InterruptedException, is kept for getError and does not
            // leave the thread.
            this.error = e;
        }
    }

}
