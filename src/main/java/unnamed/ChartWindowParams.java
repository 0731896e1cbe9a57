package unnamed;

/**
 * Joins CoroutineScope and ContinuationHandler into one type and adds no members of its own.
 */
public interface ChartWindowParams extends kotlinx.coroutines.CoroutineScope, ContinuationHandler {
	
}
