/*
 * Checked exception with no fields or constructors of its own beyond the implicit default one.
 */
package cfh.trading.util;

public class DecoderException extends Exception {
    private static final long serialVersionUID = 1L;
}
