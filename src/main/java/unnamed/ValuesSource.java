package unnamed;

/**
 * Gives the values a series is drawn against: SourcedSeries reads them from its source on every getValues call.
 */
public interface ValuesSource {

    double[] getValues();
}
