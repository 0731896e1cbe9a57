package unnamed;

/**
 * A message that carries an array of ints (IntArrayValueCodec).
 */
public class IntArrayValue {
    private int[] values;

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
