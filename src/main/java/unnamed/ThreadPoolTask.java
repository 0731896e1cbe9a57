/*
 * Runs the task on AsyncTask's shared thread pool, so several tasks may run at once.
 */
package unnamed;

import android.os.AsyncTask;

public abstract class ThreadPoolTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public AsyncTask executeOnThreadPool(Params... paramVarArgs) {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramVarArgs);
    }
}
