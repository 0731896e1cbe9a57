package unnamed;

/**
 * Integer parameter limited to a list of values (the chart time scales of ChartProperty).
 */
public class AllowedValues extends Domain {

    public AllowedValues(Integer[] values) {
        super(values);
        for (Integer v : values) {
            if (v == null) {
                throw new IllegalArgumentException("Incorect domain set values");
            }
        }
    }

    @Override
    public Class<?> getElementClass() {
        return Integer.class;
    }
}
