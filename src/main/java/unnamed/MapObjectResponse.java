package unnamed;

/**
 * Response carrying the mapped object data for a request.
 */
public class MapObjectResponse extends TypedCode  {
    
    /**
     * All fields are final; the response keeps the given object reference, so later changes to it
     * are visible here.
     */
    public MapObjectResponse(int reqId, MapObject objData, boolean preferCompression) {
        // Every MapObjectResponse carries the same type code 34.
        super((byte) 34);
        this.requestId = reqId;
        this.data = objData;
        this.preferCompression = preferCompression;
    }

    /**
     * Gets the mapped object data.
     *
     * @return the mapped object data
     */
    public MapObject getData() {
        return data;
    }

    /**
     * Gets the request id.
     *
     * @return the request id
     */
    public int getRequestId() {
        return requestId;
    }

    public String toString() {
        return "MapObjectResponse [requestId=" + requestId + ", data=" + data
                + ", preferCompression=" + preferCompression + "]";
    }

    /** The request id. */
    public final int requestId;

    /** The object provided with this response. */
    public final MapObject data;

    /** Whether compression is preferred for the data. */
    public final boolean preferCompression;
    
}
