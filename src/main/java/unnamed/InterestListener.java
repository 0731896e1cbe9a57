package unnamed;

/**
 * Listener handed to an InstrumentInterest when it is made (ProviderInterest.createInstrument).
 * InstrumentInterest does not keep it, so it declares nothing to call.
 */
public interface InterestListener {
}
