/*
 * Records the modification count of a StudyData at the moment the tracker is created. The field is
 * volatile so that a later write to it is seen by other threads.
 */
package unnamed;

public class ModCountTracker implements StudyIterator
{
    public final com.veldefen.atas.framework.markets.StudyData market;
    public volatile long lastModCount;
    
    public ModCountTracker(final com.veldefen.atas.framework.markets.StudyData market) {
        this.market = market;
        this.lastModCount = market.getModCount();
    }
}
