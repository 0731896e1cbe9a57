/*
 * Opens live monitor subscriptions for one partner of a provider, one per nfta id, for
 * startRequest's full-analyses requests. For each id, under the wrappers lock, it replays cached
 * items to the listener when notification is on, then issues the subscription and records its
 * wrapper. When minCount exceeds one it also asks registerRequest for that many history items.
 */
package com.veldefen.nfta.client.custom;

import com.veldefen.nfta.client.requests.NftaRequest;

import java.util.List;

import unnamed.Partner;
import unnamed.ProviderDto;
import unnamed.AnalysisDetail;
import unnamed.MonitorAnalysesRequest;
import unnamed.MonitorAnalysisParams;
import unnamed.RequestWrapper;

public class ValueTask extends RequestManager.Task2
{
	private final RequestManager manager;
	private final ProviderDto exchange;
	private final Partner source;
	private final MonitorAnalysisParams params;

	public ValueTask(final RequestManager requestManager, final ActiveRequest r,
		final ProviderDto exchange, final Partner source,
		final MonitorAnalysisParams p)
	{
		requestManager.super(r);
		this.manager = requestManager;
		this.exchange = exchange;
		this.source = source;
		this.params = p;
	}

	@Override
	public void execute()
	{
		final int[] nftaIds = NftaRequest.getNftaIds();
		for (final int nftaId : nftaIds)
		{
			// ticker holds the provider name and source the partner name; the swapped order in
			// registerRequest below puts the partner in its ticker parameter, as the other tasks
			// do.
			final String ticker = this.exchange.getName();
			final String source = this.source.getName();
			MonitorAnalysesRequest request = this.manager.newValueFeed(nftaId, source, this.params);
			final RequestWrapper wrapper =
				new RequestWrapper(request, this.params.symbolKey, this.manager.responseHandler);
			synchronized (this.request.wrappers)
			{
				if (this.manager.notifyEnabled)
				{
					final List<AnalysisDetail> events =
						this.manager.cache.getItems(this.params.getSymbol(), nftaId);
					if (events != null && !events.isEmpty())
					{
						// trigger callback
						this.params.listener.onSeriesUpdated(
							this.params.symbolKey,
							nftaId,
							events,
							this.request.counts[nftaId] <= events.size());
					}
					else
					{
						if (Boolean.TRUE.equals(wrapper.getEnabled()))
							this.params.listener.onRequestFailed(this.params.getSymbol(), nftaId);
					}
				}
				this.manager.connection.issueMonitorRequest(wrapper, ticker);
				this.request.addWrapper(wrapper);
			}
			// register only if more than 1
			if (this.params.minCount > 1)
				this.manager.registerRequest(
					this.params, nftaId, source, ticker, this.params.minCount, null);
		}
	}
}
