/*
 * A CollectorFunction whose collect takes an Emitter and a Context2 and returns an Object.
 */
package unnamed;

public interface CollectableFlow extends CollectorFunction
{
	@Override
	public Object collect(Emitter emitter, Context2 ctx);
}
