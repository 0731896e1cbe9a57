package unnamed;

/**
 * Boolean parameter given with its allowed values (true and false).
 */
public class BooleanDomain extends Domain {

    public BooleanDomain(Boolean[] values) {
        super(values);
        for (Boolean v : values) {
            if (v == null) {
                throw new IllegalArgumentException("Incorect domain set values");
            }
        }
    }

    @Override
    public Class<?> getElementClass() {
        return Boolean.class;
    }
}
