package unnamed;

/**
 * A message that carries one string (VgCodec), e.g. the version of the instrument list that the
 * client already holds.
 */
public class StringMessage {
    private String value;

    public StringMessage() {
    }

    public StringMessage(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
