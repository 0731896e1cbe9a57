package unnamed;

/** A map object built for the alerts server (the alert editor's requests); the same fields as {@link MapObject}. */
public class AlertReader extends MapObject {
    public AlertReader(int type) {
        super(type);
    }
}
