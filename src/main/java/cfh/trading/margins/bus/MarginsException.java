package cfh.trading.margins.bus;

import cfh.trading.commons.exceptions.TradingSystemException;

/**
 * Exception to be thrown when an error occurs in the Margins Service
 */
public class MarginsException extends TradingSystemException{
	
	/**
	 * Kept fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = -1633107511156631202L;
	
}
