package unnamed;

/**
 * One value in the evaluation of an alert's logical expression: an operand name or a sub-expression such as
 * "(A AND NOT (B))", with its truth value.
 */
public class BooleanSetting {
    public final String key;
    public final Boolean value;

    public BooleanSetting(String key, Boolean value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
