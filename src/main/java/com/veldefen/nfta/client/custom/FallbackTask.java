/*
 * Fetches the latest value for one partner of one provider, taking nfta ids in getNftaIds order
 * and using only those that checkAnalysis lets through. execute subscribes to the first passing
 * id. Each completion then subscribes to the next passing id with the same handler, so the ids are
 * fetched one after another. Once no passing id is left, ResponseHandler's default completion
 * runs. The provider name goes to issueMonitorRequest, and the partner name goes into the request.
 */
package com.veldefen.nfta.client.custom;

import com.veldefen.nfta.client.requests.NftaRequest;

import unnamed.Partner;
import unnamed.ProviderDto;
import unnamed.MonitorAnalysesRequest;
import unnamed.MonitorAnalysisParams;
import unnamed.RequestWrapper;

public class FallbackTask extends RequestManager.Task2
{
	private final RequestManager manager;
	private final ProviderDto exchange;
	private final Partner source;
	private final MonitorAnalysisParams params;

	public FallbackTask(final RequestManager requestManager, final ActiveRequest r,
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
		final int[] ids = NftaRequest.getNftaIds();

		int index = 0;

		final String ticker = this.exchange.getName();
		final String source = this.source.getName();

		// Leaves index at the first id that passes; with no filters on the params every id passes,
		// so index stays 0.
		for (; index < ids.length; index++)
		{
			if (this.manager.checkAnalysis(ticker, source, ids[index], this.params))
				break;
		}

		final int startIndex = index;

		final MonitorAnalysesRequest request =
			this.manager.newValueFeed(ids[startIndex], source, this.params);
		// Handler that walks the chain. On completion for ids[i], it searches after i for a passing
		// id and requests it. When no passing id follows, default completion runs.
		final RequestWrapper wrapper = new RequestWrapper(request, this.params.symbolKey, new ResponseHandler(this.manager)
		{
			@Override
			public void onComplete(final RequestWrapper w)
			{
				int nftaId = w.getNftaRequest().getTimeframe();
				int i = 0;

				for (; i < ids.length; i++)
				{
					if (nftaId == ids[i])
						break;
				}

				if (i >= ids.length)
				{
					super.onComplete(w);
					return;
				}

				// first id after this one that passes the filters
				for (i++; i < ids.length; i++)
				{
					if (FallbackTask.this.manager.checkAnalysis(ticker, source, ids[i], FallbackTask.this.params))
						break;
				}

				// Example: with ids [a, b, c] where only a and c pass, completing a skips b and
				// requests c; completing c finds no later id and falls through to default
				// completion.
				int next = i;

				if (next < ids.length)
				{
					// request the next id
					final MonitorAnalysesRequest request = FallbackTask.this.manager.newValueFeed(
						ids[next], source, FallbackTask.this.params);
					final RequestWrapper wrapper = new RequestWrapper(
							request, FallbackTask.this.params.symbolKey, this);
					FallbackTask.this.manager.connection.issueMonitorRequest(wrapper, ticker);
					return;
				}

				super.onComplete(w);
			}
		});

		// Issuing and recording under the same lock means releaseRequest, which walks wrappers
		// under this lock to remove handlers, never sees this wrapper issued but not yet listed.
		synchronized (this.request.wrappers)
		{
			this.manager.connection.issueMonitorRequest(wrapper, ticker);
			this.request.addWrapper(wrapper);
		}
	}
}
