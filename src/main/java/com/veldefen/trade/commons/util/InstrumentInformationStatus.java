package com.veldefen.trade.commons.util;

/**
 * The trading status of an instrument as the trading back-end reports it: a code and an optional
 * message for the user. WorkspaceInstrument maps it to its InstrumentInfoStatus.
 */
public class InstrumentInformationStatus {
    public static enum StatusCode {
        /** Tradeable by the user. */
        Tradeable,
        /** Market is currently closed. */
        ClosedMarket,
        /** The current price is delayed. */
        Delayed,
        /** Trading is not allowed. */
        NotAllowed,
        /** The currently returned price is an ending of day price. */
        EOD
    }

    public StatusCode statusCode;
    public String message;

    public InstrumentInformationStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }
}
