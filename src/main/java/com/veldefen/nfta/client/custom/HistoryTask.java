/*
 * Fetches a further slice of history for one nfta id from one partner of a provider, as scheduled
 * by requestMoreFrom. It builds a SnapshotAnalysesRequest whose window ends at the last item of
 * the list passed in, or at the current time when no list was given. It then issues the request to
 * the provider with the manager's shared response handler.
 */
package com.veldefen.nfta.client.custom;

import java.util.GregorianCalendar;
import java.util.List;

import unnamed.Partner;
import unnamed.ProviderDto;
import unnamed.AnalysisDetail;
import unnamed.BaseTask;
import unnamed.RequestWrapper;
import unnamed.SnapshotAnalysesRequest;

public class HistoryTask extends RequestManager.Task2
{
	private final RequestManager manager;
	private final Partner source;
	private final ProviderDto exchange;
	private final int startIndex;
	private final List<AnalysisDetail> items;
	private final int nftaId;
	private final BaseTask baseTask;

	public HistoryTask(final RequestManager requestManager, final ActiveRequest r,
		final Partner source, final ProviderDto exchange,
		final int startIndex, final List<AnalysisDetail> items,
		final int nftaId, final BaseTask baseTask)
	{
		requestManager.super(r);
		this.manager = requestManager;
		this.source = source;
		this.exchange = exchange;
		this.startIndex = startIndex;
		this.items = items;
		this.nftaId = nftaId;
		this.baseTask = baseTask;
	}

	@Override
	public void execute()
	{
		final String ticker = this.source.getName();
		final String source = this.exchange.getName();

		// startIndex carries the number of extra items asked for; with a list it is raised by one,
		// as registerRequest does for a partial list. Example: a last item timestamp of 120
		// seconds gives an endTime of 120000 ms.
		int count = this.startIndex;
		long startTime = new GregorianCalendar(1970, 1, 1, 1, 1, 1).getTimeInMillis();
		long endTime;
		if (this.items != null)
		{
			endTime = this.items.get(
				this.items.size() - 1).getTimestamp() * 1000L;
			count++;
		}
		else
			endTime = System.currentTimeMillis(); // from now

		SnapshotAnalysesRequest searchRequest = new SnapshotAnalysesRequest(this.nftaId, ticker);
		this.manager.applyRange(searchRequest, this.baseTask, endTime, startTime, count);
		RequestWrapper wrapper = new RequestWrapper(searchRequest, this.baseTask.symbolKey, this.manager.responseHandler);
		this.manager.connection.issueSearchRequest(wrapper, source);
	}
}
