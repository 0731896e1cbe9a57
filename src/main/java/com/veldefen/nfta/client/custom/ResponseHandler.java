package com.veldefen.nfta.client.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AnalysisDetail;
import unnamed.AnalysisHeadline;
import unnamed.MarketEventListener;
import unnamed.RequestWrapper;
import unnamed.TradeUpdateListener;

/**
 * Routes the feed's answers for an instrument to the listeners of the RequestManager's active
 * requests on that instrument: series updates for monitored analyses, the latest analysis for
 * latest-value requests, headlines to every listener. A request the feed reports as failed ends in
 * onComplete, which by default reports the failure to the listeners.
 */
public class ResponseHandler implements TradeUpdateListener
{
	public final RequestManager manager;

	public ResponseHandler(final RequestManager manager)
	{
		this.manager = manager;
	}

	/** The active requests on this instrument, copied under the lock. */
	public final List<ActiveRequest> requestsFor(final String instrument)
	{
		final List<ActiveRequest> result = new ArrayList<ActiveRequest>();
		synchronized (this.manager.activeRequests)
		{
			for (final ActiveRequest r : this.manager.activeRequests)
			{
				if (instrument != null && instrument.equals(r.params.getSymbol()))
					result.add(r);
			}
		}
		return result;
	}

	/**
	 * Monitored series get the cached items, flagged complete when the count asked for is reached;
	 * latest-value requests get the newest item when it is newer than the one they hold.
	 */
	public final void deliver(final String instrument, final int nftaId, final List items)
	{
		List cached = this.manager.cache.getItems(instrument, nftaId);
		if (cached == null)
			cached = items != null ? items : Collections.emptyList();
		for (final ActiveRequest r : requestsFor(instrument))
		{
			if (r instanceof LastAnalysisRequest)
			{
				if (cached.isEmpty())
					continue;
				final AnalysisDetail latest = (AnalysisDetail) cached.get(0);
				final LastAnalysisRequest last = (LastAnalysisRequest) r;
				if (latest.getTimestamp() <= last.getTimestamp())
					continue;
				last.setTimestamp(latest.getTimestamp());
				last.setNftaId(nftaId);
				for (final MarketEventListener l : r.getListeners())
				{
					if (l != null)
						l.onMessage(instrument, nftaId, latest);
				}
			}
			else
			{
				final boolean complete = nftaId < r.counts.length && r.counts[nftaId] <= cached.size();
				for (final MarketEventListener l : r.getListeners())
				{
					if (l != null)
						l.onSeriesUpdated(instrument, nftaId, cached, complete);
				}
			}
		}
	}

	@Override
	public void onOrdersChanged(final String instrument, final int nftaId, final List items, final Integer total)
	{
		deliver(instrument, nftaId, items);
	}

	@Override
	public void onPositionUpdated(final String instrument, final int nftaId, final AnalysisDetail item)
	{
		deliver(instrument, nftaId, Collections.singletonList(item));
	}

	@Override
	public void onPositionsChanged(final String instrument, final int nftaId, final List headlines)
	{
		for (final ActiveRequest r : requestsFor(instrument))
		{
			for (final MarketEventListener l : r.getListeners())
			{
				if (l != null)
					l.onQuoteUpdated(instrument, nftaId, null, headlines);
			}
		}
	}

	@Override
	public void onTradeEvent(final String instrument, final int nftaId, final AnalysisHeadline headline)
	{
		for (final ActiveRequest r : requestsFor(instrument))
		{
			for (final MarketEventListener l : r.getListeners())
			{
				if (l != null)
					l.onQuoteUpdated(instrument, nftaId, headline, null);
			}
		}
	}

	/** The feed reports the request failed. */
	@Override
	public void onAccountInfo(final RequestWrapper wrapper)
	{
		onComplete(wrapper);
	}

	/**
	 * Default completion of a request that ended without data: its listeners are told it failed.
	 */
	public void onComplete(final RequestWrapper w)
	{
		final int nftaId = w.getNftaRequest().getTimeframe();
		for (final ActiveRequest r : requestsFor(w.getInstrumentId()))
		{
			for (final MarketEventListener l : r.getListeners())
			{
				if (l != null)
					l.onRequestFailed(w.getInstrumentId(), nftaId);
			}
		}
	}

	// Story, signal and instrument-list answers are not issued through the RequestManager.
	@Override
	public void onSelect(final AnalysisDetail story)
	{
	}

	@Override
	public void onError(final String error)
	{
	}

	@Override
	public void onMessage(final String message)
	{
	}

	@Override
	public void onItemsLoaded(final List items)
	{
	}
}
