/*
 * Child node that forwards cancellation to a parent and a responder. invoke passes its argument as
 * the Throwable to onCancel, which ignores it and hands parent() to the job's onResponse.
 * canHandle delegates to parent().cancelFromChild.
 */
package unnamed;

public final class JobChildNode extends CancellingNode implements ThrowableHandler {
    public final Responder job;

    @Override
    public boolean canHandle(Throwable th) {
        return parent().cancelFromChild(th);
    }

    @Override
    public JobHandle getParent() {
        return parent();
    }

    @Override
    public Object invoke(Object obj) {
        onCancel((Throwable) obj);
        return UnitSingleton.INSTANCE;
    }

    @Override
    public void onCancel(Throwable th) {
        job.onResponse(parent());
    }

    public JobChildNode(Responder responder) {
        job = responder;
    }
}
