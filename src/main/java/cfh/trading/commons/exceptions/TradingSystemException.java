package cfh.trading.commons.exceptions;

/**
 * Uknown trading system errors.
 */
public class TradingSystemException extends Exception {
    /**
     * Only the default constructor exists, so it carries no message or cause.
     */
    private static final long serialVersionUID = -156880920067605124L;
    private Integer accountId;// the account related to this error
}
