/*
 * Re-requests history for one nfta id from one partner of a provider when dispatchSource runs or
 * resumes it, passing the partner name, provider name and count to registerRequest with a null
 * wrapper list, so the wrapper is not recorded on the active request.
 */
package com.veldefen.nfta.client.custom;

import unnamed.Partner;
import unnamed.ProviderDto;
import unnamed.BaseTask;

public class RetryTask extends RequestManager.Task2
{
	private final RequestManager manager;
	private final Partner source;
	private final ProviderDto exchange;
	private final BaseTask analysis;
	private final int nftaId;
	private final int count;

	public RetryTask(final RequestManager manager,
		final ActiveRequest r,
		final Partner s,
		final ProviderDto e,
		final BaseTask analysis,
		final int nftaId,
		final int count)
	{
		manager.super(r);
		this.manager = manager;
		this.source = s;
		this.exchange = e;
		this.analysis = analysis;
		this.nftaId = nftaId;
		this.count = count;
	}

	@Override
	public void execute()
	{
		final String ticker = this.source.getName();
		final String source = this.exchange.getName();
		this.manager.registerRequest(this.analysis, this.nftaId, ticker, source, this.count, null);
	}
}
