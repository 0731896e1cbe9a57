package unnamed;

/**
 * The quote session of the user's group, beside the user's own (StudyEngine): CommunicationConfig.connect starts it
 * with its own listener, so the user's session keeps its own.
 */
public class SessionManager extends BaseQuoteSession {

    public static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }
}
