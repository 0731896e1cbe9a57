package unnamed;

/**
 * The session's connector, the request store behind its data handler. The session hands it to
 * the shared executor as soon as it is built: it then sends the requests the shared quote engine
 * has queued (its client runs with auto flush off). A disconnect stops it; once stopped, a run
 * that has not happened yet sends nothing.
 */
public class ConnectorTask implements Runnable {

    public final AppEnvironment environment;
    public volatile boolean stopped;

    public ConnectorTask(AppEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public void run() {
        if (!stopped) {
            StudyEngine.getInstance().flush();
        }
    }

    public void stop() {
        stopped = true;
    }
}
