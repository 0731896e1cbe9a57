package unnamed;

/**
 * Holds a single shared entity; keeps the last value that has been set.
 */
public class SessionHolder
{
	public static SessionHolder instance;
	public ShortMapping session;


	/**
	 * The instance is created lazily on the first call. Later calls return that same instance.
	 */
	public static SessionHolder getInstance() {
		if(SessionHolder.instance == null) {
			SessionHolder.instance = new SessionHolder();
		}

		return SessionHolder.instance;
	}

	public void setSession(ShortMapping session) {
		this.session = session;
	}
}
