package unnamed;

/**
 * A code with its message, as the entry lists and series symbols keep them: for a colour entry
 * the code is the ARGB colour and the message its description.
 */
public class CodedMessage {

    private final int code;
    private final String message;

    public CodedMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CodedMessage [code=" + code + ", message=" + message + "]";
    }
}
