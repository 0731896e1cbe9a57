/*
 * Cancellation handler that passes the cancel cause to the wrapped block; invoke casts its
 * argument to Throwable and returns Unit.
 */
package unnamed;

public final class CancelHandler extends AbstractCoroutine {
	public final ValueFunction block;

	@Override
	public void onCancel(Throwable th) {
		block.invoke(th);
	}

	@Override
	public Object invoke(Object th) {
		onCancel((Throwable) th);
		return Unit.INSTANCE;
	}


	public CancelHandler(ValueFunction block) {
		this.block = block;
	}

}
