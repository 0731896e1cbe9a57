package unnamed;

/**
 * The position of a Swan update in its stream: the era (changes when the server restarts the
 * stream) and the number within that era.
 */
public class SequenceNumber {
    public final long era;
    public final long number;

    public SequenceNumber(Long era, Long number) {
        this.era = era;
        this.number = number;
    }

    public long getEra() {
        return era;
    }

    public long getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return era + "." + number;
    }
}
