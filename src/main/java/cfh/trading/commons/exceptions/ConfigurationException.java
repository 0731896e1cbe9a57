package cfh.trading.commons.exceptions;

/**
 * The unsuccessful reading of the configuration file and parsing it
 */
public class ConfigurationException extends Exception {
    /**
     * Only the default constructor exists, so it carries no message or cause.
     */
    private static final long serialVersionUID = 3832397258583593016L;
}
