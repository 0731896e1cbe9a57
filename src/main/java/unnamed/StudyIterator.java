package unnamed;

/**
 * What StudyData.iterator() hands out: a reader of a study that remembers the study's
 * modification count when it was made (ModCountTracker).
 */
public interface StudyIterator {
}
