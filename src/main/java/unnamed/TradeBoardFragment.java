/*
 * Trade board screen that builds the intent for the instrument editor and filters the parent's
 * account-loading callbacks by the state of the basic workspace. When that workspace has quotes or
 * its dirty flag is set, instrument loads are passed to the parent and account-ready events are
 * dropped; otherwise the reverse happens.
 */
package unnamed;

import android.content.Intent;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.ExpandState;
import com.veldefen.ui.trading.TradeBoardEditInstrumentsActivity;

import java.util.List;

public class TradeBoardFragment extends TradeboardFragment
{

	public TradeBoardFragment()
	{
	}

	public TradeBoardFragment(int actionBarHeight, ExpandState actionBarState)
	{
		super(actionBarHeight, actionBarState);
	}

	@Override
	public Intent createLaunchIntent()
	{
		VeldeFenTradingAccount tradingAccount = getTradingAccount();
		// The extras carry the quote list code, the current account's provider id and username,
		// and the display-name mode, so getTradingAccount must return an account here.
		Intent tradeBoard = new Intent(getActivity(), TradeBoardEditInstrumentsActivity.class);
		tradeBoard.putExtra("quoteListCode", workspace.getBasicWorkspace().getCode());
		tradeBoard.putExtra("tradingProviderId", tradingAccount.getProviderId());
		tradeBoard.putExtra("tradingProviderUsername", tradingAccount.getTradingUsername());
		tradeBoard.putExtra("workspace_is_symbol_display", displayNameMode);
		
		return tradeBoard;
	}
	
	@Override
	public void startAccountLoad(AccountTradingSession tm, boolean populateTradeboard)
	{
		WorkspaceDTO ws = workspace.getBasicWorkspace();
		// The caller's populateTradeboard value is ignored and recomputed from the workspace, so
		// it always agrees with the checks in the two callbacks below.
		super.startAccountLoad(tm,  ws.getQuotes() != null || ws.isDirtyFlag());
	}

	@Override
	public void onAccountReady(VeldeFenTradingAccount account, WorkspaceCollection workspaces)
	{
		WorkspaceDTO ws = workspace.getBasicWorkspace();
		if (ws.getQuotes() == null && !ws.isDirtyFlag())
			super.onAccountReady(account, workspaces);
	}

	@Override
	public void onInstrumentsLoaded(AccountTradingSession tm, List items)
	{
		WorkspaceDTO ws = workspace.getBasicWorkspace();
		if (ws.getQuotes() != null || ws.isDirtyFlag())
			super.onInstrumentsLoaded(tm, items);
	}

}
