/*
 * Base for a node attached to a JobNode: it reports itself as always active with no source, and
 * dispose removes it from its job.
 */
package unnamed;

public abstract class AbstractJobHolder extends JobSupport implements DisposableHandle, Activatable {

    public JobNode job;

    @Override
    public SessionState getSource() {
        return null;
    }

    @Override
    public void dispose() {
        getJob().removeNode(this);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public final JobNode getJob() {
        JobNode jobNode = this.job;
        if (jobNode != null) {
            return jobNode;
        }
        // An unset job goes to NullChecks.checkInitialized; if that returns normally, null is
        // returned.
        NullChecks.checkInitialized("job");
        return null;
    }

    public final void setJob(JobNode description) {
        this.job = description;
    }

    @Override
    public String toString() {
        return ObjectStrings.simpleClassName(this) + '@' + ObjectStrings.identityHex(this) + "[job@" + ObjectStrings.identityHex(getJob())
                + ']';
    }
}
