package unnamed;

import com.veldefen.trade.api.price.PriceBook;

/**
 * Price book handler.
 * 
 * Converts price book updates into a quote message.
 */
public abstract class PriceBookHandler implements PriceBookListener {
    
    /** Field ids for low, high, change and percent change. */
    public static final short[] SIGNAL_IDS = {3, 2, 14, 15};

    /**
     * One message is reused for every update, so fields from earlier books stay in it until
     * overwritten.
     */
    public SideQuotes message = new SideQuotes(null);

    public int precision;

    public int scale;

    public String symbol;

    public boolean stopped;
    
    /** Flag to indicate if last price was set. */
    public boolean lastSet;

    /** Flag to indicate if 'low' value was set. */
    public boolean lowSet;

    /** Flag to indicate if 'high' value was set. */
    public boolean highSet;

    /** Flag to indicate if 'change' value was set. */
    public boolean changeSet;

    /** Flag to indicate if timestamp value was set. */
    public boolean timestampSet;

    /** Sent flag. */
    public boolean sent;

    /**
     * lastSet, changeSet and timestampSet start false by field default.
     */
    public PriceBookHandler(int precision, int scale, String symbol) {
        this.precision = precision;
        this.scale = scale;
        this.symbol = symbol;
        this.lowSet = false;
        this.sent = false;
        this.highSet = false;
    }
    

    @Override
    public void onPriceBook(PriceBook priceBook) {
        // Null books and books arriving after stop are ignored; both top-of-book sides must be
        // present or nothing is published.
        if ((priceBook != null) && (!stopped)) {
            if ((priceBook.getAsksTopOfBook() != null) && (priceBook.getBidsTopOfBook() != null)) {
                boolean askType = false;
                // Precision formats every number; scale is used only for field 200.
                int scaleValue = getPrecision();
                int scale = getScale();
                DateFormatter dateFormatter = AppEnvironment2.getInstance().getNetworkConfig().getContext().getDateFormatter();
                
                // Each field is written only when its value is above zero; otherwise the earlier
                // text and its flag stay as they were.
                if (priceBook.getTimestamp() > 0L) {
                    message.put((short) 17, QuoteFieldFormatting.formatNumber((short) 17, priceBook.getTimestamp(), scaleValue, dateFormatter));
                    timestampSet = true;
                }
                if (priceBook.getLow() > 0.0D) {
                    message.put((short) 3, QuoteFieldFormatting.formatNumber((short) 3, priceBook.getLow(), scaleValue, dateFormatter));
                    lowSet = true;
                }
                if (priceBook.getHigh() > 0.0D) {
                    message.put((short) 2, QuoteFieldFormatting.formatNumber((short) 2, priceBook.getHigh(), scaleValue, dateFormatter));
                    highSet = true;
                }
                // Needs both last and previous close above zero, e.g. last 105 and close 100 give
                // change 5 and 5 percent.
                if ((priceBook.getLast() > 0.0D) && (priceBook.getPreviousClose() > 0.0D)) {
                    double  change = priceBook.getLast() - priceBook.getPreviousClose();
                    double  changePercent = 100.0D * change / priceBook.getPreviousClose();
                    message.put((short) 14, QuoteFieldFormatting.formatNumber((short) 14, change, scaleValue, dateFormatter));
                    message.put((short) 15, QuoteFieldFormatting.formatNumber((short) 15, changePercent, scaleValue, dateFormatter));
                    changeSet = true;
                }
                if (priceBook.getPipValue() > 0.0D) {
                    
                    message.put((short) 800, QuoteFieldFormatting.formatNumber((short) 800, priceBook.getPipValue(), scaleValue, dateFormatter));
                }
                // Field 401 is the ask move against the ask text still in the message, so it must
                // be taken before field 11 is overwritten below.
                if ((priceBook.getAsks() != null) && (priceBook.getAsks().length > 0)) {
                    askType = true;
                    message.setAsks(priceBook.getAsks());
                    String price = message.getText((short) 11);
                    if ((price != null) && (!"N/A".equals(price))) {
                        try {
                            double change = priceBook.getAsksTopOfBook().getPrice() - Double.parseDouble(price);
                            // Moves under 1e-10 leave 401 as it was; unparseable text is ignored.
                            if (Math.abs(change) > 1.0E-10D) {
                                message.put((short) 401, "" + change);
                            }
                        } catch (Exception localException) {
                        }
                    } else {
                        // With no earlier ask text, 401 is set to "-1".
                        message.put((short) 401, "-1");
                    }
                    message.put((short) 11, QuoteFieldFormatting.formatNumber((short) 11, priceBook.getAsksTopOfBook().getPrice(), scaleValue, dateFormatter));
                }
                if ((priceBook.getBids() != null) && (priceBook.getBids().length > 0)) {
                    message.setBids(priceBook.getBids());
                    // Bids follow the ask steps, writing field 400 and "1" when there is no
                    // earlier bid.
                    String price = message.getText((short) 10);
                    if ((price != null) && (!"N/A".equals(price))) {
                        try {
                            double change = priceBook.getBidsTopOfBook().getPrice() - Double.parseDouble(price);
                            if (Math.abs(change) > 1.0E-10D) {
                                message.put((short) 400, "" + change);
                            }
                        } catch (Exception localException2) {
                        }
                    } else {
                        message.put((short) 400, "1");
                    }
                    message.put((short) 10, QuoteFieldFormatting.formatNumber((short) 10, priceBook.getBidsTopOfBook().getPrice(), scaleValue, dateFormatter));
                    // Field 200 is rebuilt from bid and ask whenever either side was updated.
                    message.put((short) 200, QuoteFieldFormatting.formatDifferenceText(message.getValue((short) 10), message.getValue((short) 11), scale, dateFormatter));
                } else if (askType){
                    message.put((short) 200, QuoteFieldFormatting.formatDifferenceText(message.getValue((short) 10), message.getValue((short) 11), scale, dateFormatter));
                }
                if ((priceBook.getMids() != null) && (priceBook.getMids().length > 0)) {
                    message.setMids(priceBook.getMids());
                    // Mid text comes from the first mid level only.
                    message.put((short) 9, QuoteFieldFormatting.formatNumber((short) 9, priceBook.getMids()[0].getPrice(), scaleValue, dateFormatter));
                }
                if (priceBook.getLast() > 0.0D) {
                    message.put((short) 6, QuoteFieldFormatting.formatNumber((short) 6, priceBook.getLast(), scaleValue, dateFormatter));
                    lastSet = true;
                }
                // Published on every accepted book, even when no field changed.
                publish(message);
            }
        }
    }

    public void stop() {
        this.stopped = true;
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getScale() {
        return this.scale;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public boolean isDelayed() {
        return false;
    }

    /**
     * Checks if the 'change' value was set in current message.
     * 
     * @return true if change was set
     */
    public boolean hasChange() {
        return changeSet;
    }

    /**
     * Checks if the 'high' value was set in current message.
     * 
     * @return true if high was set
     */
    public boolean hasHigh() {
        return highSet;
    }
    
    /**
     * Checks if the 'last' value was set in current message.
     * 
     * @return true if last was set
     */
    public boolean hasLast() {
        return lastSet;
    }

    /**
     * Checks if the 'low' value was set in current message.
     * 
     * @return true if low was set
     */
    public boolean hasLow() {
        return lowSet;
    }

    /**
     * Returns the sent flag.
     * 
     * @return true if sent
     */
    public boolean isSent() {
        return sent;
    }

    /**
     * True if current handler is stopped.
     * 
     * @return true if stopped
     */
    public boolean isStopped() {
        return stopped;
    }

    public boolean hasTimestamp() {
        return timestampSet;
    }

    public abstract void publish(SideQuotes priceUpdate);

    /**
     * Clears stopped and the low, high and change flags; last, timestamp and sent flags keep their
     * values.
     */
    public void reset() {
        this.stopped = false;

        this.lowSet = false;
        this.highSet = false;
        this.changeSet = false;
    }
}
