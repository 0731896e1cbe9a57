/*
 * Holds an NftaRequest together with its instrument id, listener and optional app request id,
 * enabled flag and display name.
 */
package unnamed;

import com.veldefen.nfta.client.requests.NftaRequest;

public class RequestWrapper {
    public final NftaRequest nftaRequest;
    public final String instrumentId;
    /**
     * Null until setAppReqId runs; getAppReqId then reports -1 and hasAppReqId false.
     */
    public Integer appReqId;
    public TradeUpdateListener listener;
    /**
     * A Boolean object, so null means never set, distinct from false.
     */
    public Boolean enabled;
    public String displayName;

    public int getAppReqId() {
        return appReqId == null ? -1 : appReqId;
    }

    public String getInstrumentId() {
        return instrumentId;
    }

    public TradeUpdateListener getListener() {
        return listener;
    }

    public NftaRequest getNftaRequest() {
        return nftaRequest;
    }

    public String getDisplayName() {
        return displayName;
    }

    public RequestWrapper(NftaRequest request, String instrument, TradeUpdateListener listener) {
        // Request and instrument are required and rejected with NullPointerException, while the
        // listener may be null.
        if (request == null || instrument == null) {
            throw new NullPointerException("Reqeust and instrument id cannot be null");
        }

        this.nftaRequest = request;
        this.instrumentId = instrument;
        this.listener = listener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestWrapper that = (RequestWrapper) o;

        // Equality and hashCode use only the wrapped request, so two wrappers for the same request
        // with different instruments or listeners count as equal in sets and maps.
        return nftaRequest.equals(that.nftaRequest);
    }

    @Override
    public int hashCode() {
        return nftaRequest.hashCode();
    }

    public void setListener(TradeUpdateListener listener) {
        this.listener = listener;
    }

    public final boolean hasAppReqId() {
        return !(appReqId == null);
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAppReqId(int appReqId) {
        this.appReqId = appReqId;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "RequestWrapper{" +
                "nftaRequest=" + nftaRequest +
                ", instrumentId='" + instrumentId + '\'' +
                ", appReqId=" + appReqId +
                ", listener=" + listener +
                '}';
    }
}
