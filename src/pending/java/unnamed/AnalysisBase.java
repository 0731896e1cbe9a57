/*
 * Abstract type extending AnalysisSupport and implementing AnalysisListener, with no members of
 * its own.
 */
package unnamed;

abstract public class AnalysisBase extends AnalysisSupport implements AnalysisListener {}
