/*
 * Carries an alert failure code and its message text, on top of a TypedCode whose type byte is
 * always 17.
 */
package unnamed;

public class AlertErrorResponse extends TypedCode {
    public byte code3;
    public String message;

    public AlertErrorResponse(byte b, String str) {
        super((byte) 17);
        this.code3 = b;
        this.message = str;
    }

    public byte getCode() {
        return this.code3;
    }

    public String getMessage() {
        return this.message;
    }
}
