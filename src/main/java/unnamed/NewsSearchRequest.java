package unnamed;

import com.veldefen.news.framework.model.send.query.AdvancedSearchQuery;

/**
 * A NewsRequestSpec whose instrument is a news search query; getInstrument only narrows the type.
 */
public class NewsSearchRequest extends NewsRequestSpec {

	public NewsSearchRequest(AdvancedSearchQuery news, HeadlineSource requester, String chartReceiver, int maxResults, long startDate, long endDate) {
		super(news, requester, chartReceiver, maxResults, startDate, endDate);
	}

	@Override
	public AdvancedSearchQuery getInstrument() {
		return (AdvancedSearchQuery) super.getInstrument();
	}

}
