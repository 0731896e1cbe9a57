/*
 * Adapts a ValueFunction into a cancellation handler. invoke casts its argument to Throwable and
 * passes it through onCancel to the function, then returns Unit.INSTANCE.
 */
package unnamed;

public final class InvokeOnCancel extends CancellationHandler {

    public final ValueFunction handler;

    public InvokeOnCancel(ValueFunction handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(Throwable cause) {
        this.handler.invoke(cause);
    }

    @Override
    public Object invoke(Object p1) {
        onCancel((Throwable) p1);
        return Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "InvokeOnCancel[" + ObjectUtils.simpleClassName(handler) + "@" + ObjectUtils.identityHex(this) + "]";
    }

}
