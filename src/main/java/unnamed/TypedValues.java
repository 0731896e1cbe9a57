/*
 * Extends Timestamped with a set flag plus short and String value arrays.
 */
package unnamed;

public interface TypedValues extends Timestamped {
    
    boolean isSet();

    public short[] getShortValues();

    public String[] getValues();
}
