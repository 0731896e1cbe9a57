package unnamed;

import com.veldefen.nfta.client.requests.Field;
import com.veldefen.nfta.client.requests.NftaRequest;

/**
 * Request which includes a count attribute. Provides convenience
 * methods for the count, start time and end time fields.
 *
 */
public abstract class NftaCountRequest extends InstrumentRequest {

    /**
     * Creates a new NftaCountRequest object.
     *
     * @param type
     * request type.
     * @param requestId
     * request id.
     * @param instrumentSymbol
     * instrument symbol.
     */
    public NftaCountRequest(NftaRequest.Type type, int requestId, String instrumentSymbol) {
        super(type, requestId, instrumentSymbol);
    }

    /**
     * Returns the Integer used internally to store the count field. May be null.
     *
     * @return the count.
     */
    public Integer getCount() {
        return (Integer) getParam(Field.COUNT);
    }

    /**
     * Sets the count.
     *
     * @param count
     * the count.
     */
    public void setCount(int count) {
        setParam(Field.COUNT, count);
    }

    /**
     * Sets the endTime attribute.
     *
     * @param endTime
     * the end time.
     */
    public void setEndTime(long endTime) {
        setParam(Field.END_TIME, endTime);
    }

    /**
     * Sets the startTime attribute.
     *
     * @param startTime
     * the start time.
     */
    public void setStartTime(long startTime) {
        setParam(Field.START_TIME, startTime);
    }

}
