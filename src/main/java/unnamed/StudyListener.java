/*
 * Callback interface; each method receives the InterestSubscription concerned by a study event.
 */
package unnamed;

public interface StudyListener {
    void onStudyAdded(InterestSubscription subscription);

    void onStudyUpdated(InterestSubscription subscription);

    void onStudyRemoved(InterestSubscription subscription);

    void onStudyError(InterestSubscription subscription);
}
