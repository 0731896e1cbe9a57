package com.veldefen.nfta.client.custom;

import com.veldefen.nfta.client.requests.NftaRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseSeriesConfig;
import unnamed.MarketEventListener;
import unnamed.RequestWrapper;

/**
 * One deduplicated analyses request of the RequestManager: its parameters and type, the listeners
 * that joined it, the feed wrappers issued for it and, per nftaId, the number of items asked for.
 * Two requests are equal when type and instrument parameters are; listeners and counts do not count.
 */
public class ActiveRequest
{
	public final BaseSeriesConfig params;
	public final Type type;
	/** Guarded by synchronizing on the list. */
	public final List<MarketEventListener> listeners = new ArrayList<MarketEventListener>();
	/** Guarded by synchronizing on the list. */
	public final List<RequestWrapper> wrappers = new ArrayList<RequestWrapper>();
	/** Items asked for, indexed by nftaId. */
	public final int[] counts;

	public ActiveRequest(final BaseSeriesConfig params, final Type type, final MarketEventListener listener,
		final int minCount)
	{
		this.params = params;
		this.type = type;
		if (listener != null)
			this.listeners.add(listener);
		int max = 0;
		for (final int id : NftaRequest.getNftaIds())
			max = Math.max(max, id);
		this.counts = new int[max + 1];
		Arrays.fill(this.counts, minCount);
	}

	/**
	 * The latest-analysis type gets a LastAnalysisRequest, which remembers the latest value.
	 */
	public static ActiveRequest create(final BaseSeriesConfig params, final Type type,
		final MarketEventListener listener, final int minCount)
	{
		if (type == Type.MONITOR_LAST_ANALYSIS)
			return new LastAnalysisRequest(params, listener, minCount);
		return new ActiveRequest(params, type, listener, minCount);
	}

	public void addWrapper(final RequestWrapper wrapper)
	{
		synchronized (this.wrappers)
		{
			this.wrappers.add(wrapper);
		}
	}

	/**
	 * True when a wrapper issued for this nftaId was reported failed by the feed (its enabled flag
	 * is set).
	 */
	public boolean isFailed(final int nftaId)
	{
		synchronized (this.wrappers)
		{
			for (final RequestWrapper w : this.wrappers)
			{
				if (w.getNftaRequest().getTimeframe() == nftaId && Boolean.TRUE.equals(w.getEnabled()))
					return true;
			}
		}
		return false;
	}

	/** Copy of the listeners, taken under the lock. */
	public List<MarketEventListener> getListeners()
	{
		synchronized (this.listeners)
		{
			return new ArrayList<MarketEventListener>(this.listeners);
		}
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof ActiveRequest))
			return false;
		final ActiveRequest other = (ActiveRequest) o;
		final BaseSeriesConfig a = this.params;
		final BaseSeriesConfig b = other.params;
		return this.type == other.type
			&& a.getClass() == b.getClass()
			&& same(a.config, b.config)
			&& same(a.getSymbol(), b.getSymbol())
			&& same(a.getRic(), b.getRic())
			&& same(a.getMic(), b.getMic())
			&& same(a.getTicker(), b.getTicker())
			&& same(a.getIsin(), b.getIsin());
	}

	@Override
	public int hashCode()
	{
		final String symbol = this.params.getSymbol();
		return this.type.hashCode() * 31 + (symbol == null ? 0 : symbol.hashCode());
	}

	private static boolean same(final Object a, final Object b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
