package unnamed;

/**
 * The quote and alert engine used in place of StudyEngine when the user's group platform differs
 * from the broker's (AppUtils.hasDomainMismatch()). Works as StudyEngine does, on its own session;
 * one shared instance serves all requests.
 */
public class AlternateStudyEngine extends StudyEngine {

    public static final AlternateStudyEngine instance = new AlternateStudyEngine();

    public static AlternateStudyEngine getInstance() {
        return instance;
    }
}
