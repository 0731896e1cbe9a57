/*
 * Serves a snapshot request for one partner of a provider, one nfta id at a time. An id already
 * cached for the symbol key is answered from the cache when notification is on and a listener is
 * set, and the active request is then dropped through removeRequest. Any other id gets a history
 * search through registerRequest, whose wrapper is recorded in this task's request wrappers.
 */
package com.veldefen.nfta.client.custom;

import com.veldefen.nfta.client.requests.NftaRequest;

import java.util.List;

import unnamed.Partner;
import unnamed.ProviderDto;
import unnamed.AnalysisDetail;
import unnamed.SnapshotAnalysisParams;

public class MonitorTask extends RequestManager.Task2
{
	private final RequestManager manager;
	private final SnapshotAnalysisParams params;
	private final ActiveRequest activeRequest;
	private final Partner source;
	private final ProviderDto exchange;

	public MonitorTask(final RequestManager manager,
		final ActiveRequest request,
		final SnapshotAnalysisParams params,
		final ActiveRequest activeRequest,
		final Partner s,
		final ProviderDto e)
	{
		manager.super(request);
		this.manager = manager;
		this.params = params;
		this.activeRequest = activeRequest;
		this.source = s;
		this.exchange = e;
	}

	@Override
	public void execute()
	{
		final int[] nftaIds = NftaRequest.getNftaIds();
		for (final int nftaId : nftaIds)
		{
			if (this.manager.cache.containsEntry(this.params.symbolKey, nftaId))
			{
				if (this.manager.notifyEnabled)
				{
					if (this.params.listener != null)
					{
						final List<AnalysisDetail> items =
							this.manager.cache.getItems(this.params.getSymbol(), nftaId);
						// The lookup uses the full-analyses type, so a failure is reported only
						// when such a request exists for the same params; a null from isFailed
						// counts as not failed.
						final ActiveRequest req = this.manager.findExisting(
							this.params, 1, Type.MONITOR_FULL_ANALYSES);
						// The complete flag is true once the requested count is no larger than the
						// cached list; counts is indexed directly by nfta id.
						if (items != null && !items.isEmpty())
						{
							// trigger callback
							this.params.listener.onSeriesUpdated(
								this.params.symbolKey,
								nftaId,
								items,
								this.request.counts[nftaId] <= items.size());
						}
						else
						{
							if (req != null) // report only a failed request
							{
								if (Boolean.TRUE.equals(req.isFailed(nftaId)))
									this.params.listener.onRequestFailed(this.params.getSymbol(), nftaId);
							}
						}
					}
				}
				this.manager.removeRequest(this.activeRequest);
			}
			else
			{
				this.manager.registerRequest(this.params,
					nftaId,
					this.source.getName(),
					this.exchange.getName(),
					1,
					this.request.wrappers);
			}
		}
	}
}
