package com.veldefen.nfta.client.custom;

import unnamed.BaseSeriesConfig;
import unnamed.MarketEventListener;

/**
 * A latest-analysis request: remembers the nftaId and timestamp of the latest analysis seen, so a
 * caller joining later is served from it. nftaId -1 means none was seen yet.
 */
public class LastAnalysisRequest extends ActiveRequest
{
	public int nftaId = -1;
	public long timestamp = -1;

	public LastAnalysisRequest(final BaseSeriesConfig params, final MarketEventListener listener, final int minCount)
	{
		super(params, Type.MONITOR_LAST_ANALYSIS, listener, minCount);
	}

	public int getNftaId()
	{
		return this.nftaId;
	}

	public void setNftaId(final int nftaId)
	{
		this.nftaId = nftaId;
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}

	public void setTimestamp(final long timestamp)
	{
		this.timestamp = timestamp;
	}
}
