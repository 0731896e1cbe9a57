package unnamed;

/**
 * Base that passes null for all three references and false to the superclass.
 */
public abstract class BaseConfig extends Subscription5 {

    protected BaseConfig() {
        super(null, null, null, false);
    }
}
