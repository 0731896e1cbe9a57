/*
 * Static helpers for trading screens: price and volume formatting, price offset and difference
 * arithmetic, deep-copying positions, looking up and checking accounts through a
 * ChartParameterProvider, and keeping workspace instruments in line with an instrument list.
 * priceFormat and formatCache are shared static state that formatPrice and getDecimalFormat
 * change, with no locking.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.OcoSettings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class TradingUtils {
    /**
     * Uses US symbols, so the decimal separator is always '.'. formatPrice resets its fraction
     * digits on every call.
     */
    public static NumberFormat priceFormat = new DecimalFormat( "0.##", new DecimalFormatSymbols( Locale.US ));
    /**
     * Index n holds 10 to the power n, up to 10^8. formatVolume uses indexes 3 and 6.
     */
    public static final int[] powersOfTen = new int[] { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

    public static final double pipValues[] = {1, 0.01, 0.001, 0.0001, 0.00001, 0.000001, 0.0000001, 0.00000001, 0.000000001};

    public static final DecimalFormat volumeFormat = new DecimalFormat( "#,##0.##", new DecimalFormatSymbols( Locale.US ));              //$NON-NLS-1$
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat( "#,##0.00", new DecimalFormatSymbols( Locale.US ));  //$NON-NLS-1$
    
    /**
     * Maps a boxed decimal count to the DecimalFormat that getDecimalFormat built for it. Entries
     * are added and never removed.
     */
    public static Map formatCache = new HashMap();
    
    
    /**
     * Positions match when they have the same symbol and the same track. Either argument being
     * null gives false, and a null symbol or track on p1 throws.
     */
    public static boolean isSamePosition( PositionWrapper p1, PositionWrapper p2 ) {
        if( p1 == null || p2 == null ) {
            return false;
        }
        return p1.getInstrumentInformation().getSymbol().equals( p2.getInstrumentInformation().getSymbol() ) && p1.getTrack().equals( p2.getTrack() );
    }
    
    
    /**
     * Trades are copied recursively and related orders are cloned. The copies are written with set
     * into the lists that p returns, and np receives those same list objects.
     */
    public static PositionInfoWrapper copyPosition( PositionInfoWrapper p ) {
        List<PositionInfoWrapper> trades = p.getTrades();
        for( int i = 0; i < trades.size(); i++ ) {
            trades.set( i, copyPosition( trades.get( i )));
        }
        List<Order> relatedOrders = p.getRelatedOrdersList();
        for( int i = 0; i < relatedOrders.size(); i++ ) {
            Order decOrder = relatedOrders.get( i );
            relatedOrders.set( i, decOrder.clone());
        }
        // These values go through the constructor. Order ID, closed flag, trades, update time and
        // details are set afterwards.
        PositionInfoWrapper np = new PositionInfoWrapper( p.getInstrumentInformation(), p.getTrack(), p.getDirection(), p.getAmount(), p.getOpenPrice(), relatedOrders, p.getMarginUsage(),
                p.getTime(), p.getCloseMarket(), p.getOpenProfitLoss(), p.getCommission(), p.getInterest());

        np.setOrderID( p.getOrderID());
        np.setClosed( p.isClosed());
        np.setTrades( trades );
        np.setLastUpdateTime( p.getLastUpdateTime());
        np.setDetails( p.getDetails());

        return np;
    }
    
    /**
     * The number of decimals depends on the absolute value. For example, "12.3456789" falls below
     * 15 and gives "12.34568", "100" gives "100.00", and "2500.5" gives "2500.5". A null price
     * makes Double.valueOf throw NullPointerException, which is not caught.
     */
    public static String formatPrice( String price ) {
        try {
            Double p = Double.valueOf(price);
            double absPrice = Math.abs( p );

            // Values below 1 are returned exactly as given, for example "0.000123".
            if( absPrice < 1 ) {
                return price;
            }
            else if( absPrice < 15 ) {
                priceFormat.setMaximumFractionDigits( 5 );
                priceFormat.setMinimumFractionDigits( 2 );
            }
            else if( absPrice < 100 ) {
                priceFormat.setMaximumFractionDigits( 4 );
                priceFormat.setMinimumFractionDigits( 2 );
            }
            else if( absPrice < 1500 ) {
                priceFormat.setMaximumFractionDigits( 3 );
                priceFormat.setMinimumFractionDigits( 2 );
            }
            else {
                priceFormat.setMaximumFractionDigits( 2 );
                priceFormat.setMinimumFractionDigits( 0 );
            }

            return priceFormat.format(p);
        }
        catch( NumberFormatException ex ) {
            return price;
        }
    }

    /**
     * Examples: 2,500,000 gives "2.5M", 1,234 gives "1.23K", and 999 gives "999". A negative
     * volume always takes the last branch, so -5000 gives "-5,000".
     */
    public static String formatVolume( double volume ) {
        String retstr;
        if( volume >= powersOfTen[6] ) {
            retstr = volumeFormat.format( volume / powersOfTen[6] ) + "M";             //$NON-NLS-1$
        }
        else if( volume >= powersOfTen[3] ) {
            retstr = volumeFormat.format( volume / powersOfTen[3] ) + "K";             //$NON-NLS-1$
        }
        else {
            retstr = volumeFormat.format( volume );
        }
        return retstr;
    }
    
    /**
     * Gives the gap in units of the last decimal, plus 0.0000001. For example, 1.2345 and 1.2340
     * with 4 decimals give about 5.0000001.
     */
    public static double priceDifference( double first, double second, int decimals ) {
        double diff = Math.abs( first - second );
        return diff * Math.pow( 10, decimals ) + 0.0000001;
    }
    

    /**
     * Zero decimals gives up to five optional fraction digits. n decimals gives exactly n digits,
     * so 3 formats 1234.5 as "1,234.500". The cached instance is shared, so changing a returned
     * format changes later results.
     */
    public static DecimalFormat getDecimalFormat( int decimals ) {
    	DecimalFormat decimalFormat = (DecimalFormat) formatCache.get( decimals );
    	if( decimalFormat == null ) {
	        if( decimals == 0 ) {
	            decimalFormat = new DecimalFormat( "#,##0.#####", new DecimalFormatSymbols( Locale.US ));
	        }
	        else {
	            StringBuilder sb = new StringBuilder();
	            for( int nn = 0; nn < decimals; nn++ ) {
	                sb.append( '0' );
	            }
	            decimalFormat = new DecimalFormat( "#,##0." + sb.toString(), new DecimalFormatSymbols( Locale.US ));
	        }
	        // The key is boxed to Integer the same way as in the get above, so later lookups find
	        // this entry.
	        formatCache.put( decimals, decimalFormat );
    	}
        return decimalFormat;
    }
    /**
     * Moves the price by offset units of 10^-decimals: up for BUY and down for any other side,
     * including null, with trailingSellStop reversing the direction. For example, price 1.2000,
     * offset 15, 4 decimals and BUY give 1.2015, or 1.1985 with the flag set.
     */
    public static double offsetPrice( double price, double offset, int decimals, OrderSide side, boolean trailingSellStop ) {
    	double offPrice;
    	if( side == OrderSide.BUY ) {   	
    		if( !trailingSellStop ) {
    			offPrice = price + offset*Math.pow(10, -decimals);
    		}
    		else {
    			offPrice = price - offset*Math.pow(10, -decimals);
    		}
    	} else { 
			if( !trailingSellStop ) {
				offPrice = price - offset*Math.pow(10, -decimals);
	    	} else {
	    		offPrice = price + offset*Math.pow(10, -decimals);
	    	}
    	}
    	// A result below zero is returned as its absolute value.
    	return Math.abs( offPrice );
    }

    /**
     * Returns null unless both the account ID and the username are set. Otherwise the provider
     * does the lookup.
     */
    public static VeldeFenTradingAccount getTradingAccount(WorkspaceInstrument workspaceInstrument, ChartParameterProvider chartParameterProvider) {
    	if( workspaceInstrument.getAccountId() != null && workspaceInstrument.getUsername() != null ) {
    		return chartParameterProvider.findAccount(workspaceInstrument.getAccountId(), workspaceInstrument.getUsername());
    	}
    	return null;
    }
    
    /**
     * Same result as isAccountValid: both only ask the provider whether the account is connected.
     */
    public static boolean isAccountReady( VeldeFenTradingAccount account, ChartParameterProvider chartParameterProvider ) {
    	return isAccountValid( account, chartParameterProvider );
    }

    public static boolean isAccountValid( VeldeFenTradingAccount account, ChartParameterProvider chartParameterProvider ) {
    	return chartParameterProvider.isConnected( account );
    }
    
    /**
     * True if any one of the three OCO group capabilities is supported.
     */
    public static boolean supportsOco(OcoSettings ocoSettings) {
        return ocoSettings.isNewGroupWithExistingAndNewOrderSupported() ||
                ocoSettings.isNewGroupWithExistingOrdersSupported() ||
                ocoSettings.isEditGroupWithAddOrdersSupported();

    }

    /**
     * Removes from both workspace lists every instrument whose symbol is not in instruments, and
     * returns true if anything was removed. A null argument changes nothing and returns false. An
     * empty list removes every workspace instrument.
     */
    public static boolean removeUnlistedSymbols( WorkspaceCollection workspaceCollection, List instruments ) {
        boolean removed = false;
        if( instruments != null && workspaceCollection != null ) {
            Map map = new HashMap();
            for( Iterator iterator = instruments.iterator(); iterator.hasNext(); ) {
                InstrumentInformation instrumentInformation = (InstrumentInformation) iterator.next();
                // The map works as a set of symbols. A null symbol maps to null, so it counts as
                // not listed.
                map.put( instrumentInformation.getSymbol(), instrumentInformation.getSymbol());
            }
            for( Iterator iterator = workspaceCollection.getMainList().iterator(); iterator.hasNext(); ) {
                WorkspaceInstrument workspaceInstrument = (WorkspaceInstrument) iterator.next();
                if( map.get( workspaceInstrument.getSymbol()) == null ) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // the list is being walked.
                    iterator.remove();
                    removed = true;
                }
            }
            for( Iterator iterator = workspaceCollection.getSecondaryList().iterator(); iterator.hasNext(); ) {
                WorkspaceInstrument workspaceInstrument = (WorkspaceInstrument) iterator.next();
                if( map.get( workspaceInstrument.getSymbol()) == null ) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        return removed;
     }

     /**
      * Copies the instrument's details onto the workspace entry and builds its label. For example,
      * "EUR/USD" with currency ending "USD" becomes "EURUSD", then "EUR", and finally "FXEUR".
      * Nothing happens if either instrument argument is null, but a null account throws on the
      * last step.
      */
     public static void applyInstrumentInfo( InstrumentInformation instrumentInformation, WorkspaceInstrument workspaceInstrument, VeldeFenTradingAccount account ) {
     	if( workspaceInstrument != null && instrumentInformation != null ) {
     	       workspaceInstrument.setDelay(instrumentInformation.getDelay());
    	       workspaceInstrument.setStatus(instrumentInformation.getInstrumentInformationStatus());
    	       workspaceInstrument.applyInstrumentType(instrumentInformation.getInstrumentType());
    	       workspaceInstrument.setSymbol(instrumentInformation.getSymbol());
    	       workspaceInstrument.setName(instrumentInformation.getName());

    	       workspaceInstrument.setAllDecimals(instrumentInformation.getAllDecimals());
    	       workspaceInstrument.setPipDecimals(instrumentInformation.getPipDecimals());

    	       workspaceInstrument.setAskTradable( instrumentInformation.isAskTradable() );
    	       workspaceInstrument.setBidTradable( instrumentInformation.isBidTradable() );
    	       
    	       String label = instrumentInformation.getSymbol().replaceAll( "/", "" );
    	       if( !StringUtils3.isBlank( instrumentInformation.getCurrencyEnding() )) {
    	    	   // The ending is cut by length only, without checking that the label ends with
    	    	   // it. An ending longer than the label throws StringIndexOutOfBoundsException.
    	    	   label = label.substring( 0, label.length() - instrumentInformation.getCurrencyEnding().length() );
    	       }
    	       workspaceInstrument.setLabel("FX" + label );
    	       
	           workspaceInstrument.setAccountNumber( account.getProvider().getDisplayName());
     	}
     }
}
