/*
 * Chart fragment that draws trading orders and positions on the chart's orders view. Requests that
 * arrive before the chart is ready are queued and replayed in onChartReady. The chartReady flag is
 * cleared when the chart is cleared and on every load, and set once the chart reports ready. The
 * host activity must implement DetailProvider. onAttach checks this, and onCreate reads the
 * account details from it. The trading-account subscription exists only while the chart model has
 * a trading controller.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.chart.OrdersOnChartView;
import com.veldefen.ui.chart.ToolBarChart;

import java.util.ArrayList;
import java.util.List;

//class for displaying orders on chart
public class ChartOrdersFragment extends SnapshotChartFragment {
    public DetailProvider activityListener;
    /**
     * Holds orders asked for while the chart was not ready. onChartReady replays them and sets the
     * list back to null. pendingPositions works the same way for positions.
     */
    public List pendingOrders = null;
    public List pendingPositions = null;
	/**
	 * Declared volatile, so a write to the flag is visible to reads made on other threads.
	 */
	public volatile boolean chartReady = false;
	public AccountRecord details;
	/**
	 * The bar interval, in seconds, that each load asks for.
	 */
	public int intervalSeconds;
    
    public boolean isTradingChart( ) {
        return true;
    }

    @Override
    public boolean isChartReady( ) {

        return false;
    }

    @Override
    public void onChartCleared( ) {
    	chartReady = false;

        super.onChartCleared();

    }

    public void setupToolbar( ) {

    }

    @Override
    public void startChartLoad( final Quote2 quote) {
    	chartReady = false;
    	// Every load resets the interval to 3600 seconds before super starts loading. Clearing
    	// chartReady first makes show calls queue until onChartReady.
    	intervalSeconds = 3600;
    	
        super.startChartLoad(quote);

    }
    
    @Override
    public void onAttach( final Activity activity) {
        super.onAttach(activity);

        // Fails at attach time with a ClassCastException, rather than later in onCreate, when the
        // activity does not implement DetailProvider.
        if(!(activity instanceof DetailProvider)) {
            throw new ClassCastException("The '" + activity.getClass().getName() + "' "
                    + "activity class must implement the '" + DetailProvider.class.getName() + "' interface.");
        }
        activityListener = (DetailProvider) activity;
    }
    
    @Override
    public final void onCreate( final Bundle savedInstanceState) {
        // Read before super.onCreate, so details is already set during the base class's creation
        // steps.
        details = activityListener.getDetails();
        super.onCreate(savedInstanceState);
    }
    
	@Override
	public void onChartReady(final TradingChartView view) {
        super.onChartReady(view);
        // Set before the replay so that showOrderOnChart and showPositionOnChart draw at once
        // instead of queuing the items again.
        chartReady = true;
        // show what was requested before the chart was ready
        if(pendingOrders != null) {
	        for(final Object coargs : pendingOrders) {
	        	showOrderOnChart((ChartOrder) coargs);
	        }
	        pendingOrders = null;
        }
        if(pendingPositions != null) {
	        for(final Object coargs : pendingPositions) {
	        	showPositionOnChart((ChartPosition) coargs);
	        }
	        pendingPositions = null;
        }
	}


    @Override
    public void registerTrading( ) {


    	// Without a trading controller nothing is subscribed; unregisterTrading makes the same
    	// check.
    	final ChartTradingController controller = getChartModel().getTradingController();
    	if(controller != null) {
        	final VeldeFenTradingAccount account = controller.getAccount();

        	getComponent().getNftaAccess().subscribeAccount(this, account);
    	}
    }

    @Override
    public void unregisterTrading() {

    	if(getChartModel().getTradingController() != null) {
    		getComponent().getNftaAccess().removeListener(this);
    	}
    }

    public void showOrderOnChart( final ChartOrder orderArgs) {
    	// When ready, the order is added and pushed to the chart. A missing toolbar drops it
    	// silently, and a missing orders view only logs a warning.
    	if(chartReady) {
            final ToolBarChart chartView = getToolBar();

            if(chartView != null) {
            	final OrdersOnChartView ovc = chartView.getOrdersView();
            	
            	if(ovc != null) {
            		ovc.addOrder(orderArgs);
                    ovc.pushToChart();
            	}
                else {
                    Log.w(getClass().getSimpleName(), "Unable to display selected order on chart" );
                }
            }
    	} else {
    		if(pendingOrders == null) {
    			pendingOrders = new ArrayList();
    		}
    		// contains() uses equals, so the same order requested twice before readiness is
    		// replayed only once.
    		if(!pendingOrders.contains(orderArgs)) {
    			pendingOrders.add(orderArgs);
    		}
    	}
    }

    public void showPositionOnChart( final ChartPosition positionArgs) {
    	if(chartReady) {
	        final ToolBarChart chartView = getToolBar();
	
	        if(chartView != null) {
	        	final OrdersOnChartView ovc = chartView.getOrdersView();
	        	
	        	if(ovc != null) {
                    ovc.addGroup(positionArgs);
                    ovc.pushToChart();
	        	}
                else {
                    Log.w(getClass().getSimpleName(), "Unable to display selected position on chart" );
                }
	        }
	    } else {
	    	if(pendingPositions == null) {
	    		pendingPositions = new ArrayList();
	    	}
	    	if(!pendingPositions.contains(positionArgs)) {
	    		pendingPositions.add(positionArgs);
	    	}
	    }
    }

    /**
     * Clears whatever the orders view holds, whether or not the chart is ready; it leaves the
     * pending lists untouched.
     */
    public void clearOrdersOnChart( ) {
        final ToolBarChart chartView = getToolBar();

        if(chartView != null) {
        	final OrdersOnChartView ovc = chartView.getOrdersView();
        	
            if(ovc != null) {
                ovc.clearAll();
            }
        }
    }
}
