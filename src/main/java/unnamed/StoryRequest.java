package unnamed;

import com.veldefen.nfta.client.requests.Field;
import com.veldefen.nfta.client.requests.NftaRequest;

/**
 * Asks the analyses server for one analysis: its timeframe and article (analysis) id.
 */
public class StoryRequest extends NftaRequest {

    public StoryRequest(int timeframe, int analysisId) {
        super(NftaRequest.Type.GET_ANALYSIS, timeframe);
        setParam(Field.AID, analysisId);
    }

    /**
     * The same analysis, asked for as another request type (StoryTextRequest asks for its text).
     */
    public StoryRequest(NftaRequest.Type type, int timeframe, int analysisId) {
        super(type, timeframe);
        setParam(Field.AID, analysisId);
    }

    public int getAnalysisId() {
        return ((Number) getParam(Field.AID)).intValue();
    }
}
