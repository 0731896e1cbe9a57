/*
 * Base for request messages about one instrument. Each setter stores its value under one Field key
 * through setParam, and the partner is written in the constructor once the superclass has set the
 * type and request number.
 */
package unnamed;

import com.veldefen.nfta.client.requests.Field;
import com.veldefen.nfta.client.requests.NftaRequest;

public abstract class InstrumentRequest extends NftaRequest {

    public InstrumentRequest(NftaRequest.Type type, int requestNumber, String partner) {
        super(type, requestNumber);
        setPartner(partner);
    }

    public void setIsin(String isin) {
        setParam(Field.ISIN, isin);
    }

    public void setMic( String mic) {
        setParam(Field.MIC, mic);
    }

    public void setPartner( String partner) {
        setParam(Field.PARTNER, partner);
    }

    public void setRic( String ric) {
        setParam(Field.RIC, ric);
    }

    public void setTicker(String ticker) {
        setParam(Field.TICKER, ticker);
    }

}
