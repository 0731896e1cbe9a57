/*
 * Checked exception for a badly formatted price; it declares no fields or constructors of its own.
 */
package cfh.trading.commons.exceptions;

/**
 * Incorrect price format
 */
public class PriceException extends Exception {
    private static final long serialVersionUID = -296965292069591178L;
}
