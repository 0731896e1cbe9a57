package com.veldefen.core.config.user.workspace;

public class InstrumentInfoStatus {
    public static enum StatusCode {
    	/**
         * Tradeable by the user.
         */
        Tradeable,
        /**
         * Market is currently closed.
         */
        ClosedMarket,
        /**
         * The current price is delayed.
         */
        Delayed,
        /**
         * Trading is not allowed.
         * 
         */
        NotAllowed,
        /**
         * The currently returned price is an ending of day price.
         * 
         */
        EOD;
        
        /**
         * Returns all status codes in a new array.
         * @return The array.
         */
        public static StatusCode[] allCodes() {
            return new StatusCode[] {Tradeable, ClosedMarket, Delayed, NotAllowed, EOD};
        }
    }
    
    public StatusCode statusCode = InstrumentInfoStatus.StatusCode.Tradeable;
    public String message;
    
    public InstrumentInfoStatus(StatusCode statusCode, String message) {
        this.statusCode=statusCode;
        this.message=message;
    }
    
    /**
     * Retrieves the current status message to display to the user, can be null.
     * @return The status message.
     */
    public String getMessage() {
        return message;
    }
    /**
     * The status code.
     * @return The status code.
     */
    public StatusCode getStatusCode() {
        return statusCode;
    }
    
}
