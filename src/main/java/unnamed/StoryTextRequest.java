package unnamed;

import com.veldefen.nfta.client.requests.NftaRequest;

/**
 * Asks the analyses server for the text (story) of one analysis: its timeframe and article
 * (analysis) id. The feed caches the answer under both (FeedRequestManager, GET_ANALYSIS_STORY) and
 * hands the text to the wrapper's listener through onMessage.
 */
public class StoryTextRequest extends StoryRequest {

    public StoryTextRequest(int timeframe, int analysisId) {
        super(NftaRequest.Type.GET_ANALYSIS_STORY, timeframe, analysisId);
    }
}
