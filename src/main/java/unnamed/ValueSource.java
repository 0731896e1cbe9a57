/*
 * Timestamped source exposing string and short values plus an enabled flag.
 */
package unnamed;

public interface ValueSource extends Timestamped {



    String[] getValues();

    short[] getShortValues();

    boolean isEnabled();

}
