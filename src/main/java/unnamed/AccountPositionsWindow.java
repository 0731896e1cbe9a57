/*
 * Subscribes this fragment to account updates for the currently active trading account when chart
 * updates are subscribed, and removes it as a listener on unsubscribe.
 */
package unnamed;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;

public class AccountPositionsWindow extends OrderTicketFragment 
 {
	public AccountPositionsWindow(Workspace ws) {
		super(ws);

	}	
	@Override
	public void subscribeChartUpdates() 
	{
		VeldeFenTradingAccount account = getComponent().getTradingClientOf().getCore()
				.getActiveAccount();
		getComponent().getNftaAccess()
				.subscribeAccount(this, account);
	}

	@Override
	public void unsubscribeChartUpdates() 
	{
		getComponent().getNftaAccess()
				.removeListener(this);
	}    
	
}
