package unnamed;

/**
 * Joins ContextProvider and ContinuationHandler into one type and adds no members of its own.
 */
public interface ChartWindowParams extends ContextProvider, ContinuationHandler {
	
}
