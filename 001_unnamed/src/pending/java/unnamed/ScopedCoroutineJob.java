package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ScopedCoroutineJob extends BaseCoroutineJob
{
    public final Context2 job;
    
    public ScopedCoroutineJob(final CoroutineContext coroutineContext, final Hasher hasher) {
        super(coroutineContext, false);
        // The job is only built here. It starts in onStart.
        this.job = ts0.a(hasher, this, this);
    }
    
    @Override
    public void onStart() {
        // Runs the job built in the constructor as a cancellable start, tied to this instance.
        CoroutineHelpersKt.startCancellable(this.job, this);
    }
}
