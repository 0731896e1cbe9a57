package unnamed;

/**
 * A list of names and the values that go with them, by position.
 */
public interface StringListProvider {
    String[] getNames();

    String[] getValues();
}
