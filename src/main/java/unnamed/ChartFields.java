/*
 * Chooses which price field a chart plots for a quote, checking three sources in a fixed order and
 * falling back to LAST. A currency ending in "^A" or "^B" wins first; then a numeric label that
 * the quote's source gives for key 149; then the instrument type of the basic quote.
 */
package unnamed;

import com.veldefen.core.chart.NDChartField;

public abstract class ChartFields {

	public static NDChartField resolveChartField(Quote2 quote){

		if(quote.getCurrency().endsWith("^A")){
			return NDChartField.ASK;
		}
		if(quote.getCurrency().endsWith("^B")){
			return NDChartField.BID;
		}

		if(quote.getSource() != null ){
			// A label other than null or "N/A" must be an integer string, since parseInt throws
			// NumberFormatException otherwise; values other than 1, 2 or 3 fall through to the
			// instrument-type check.
			String code = quote.getSource().labelOf((short) 149);
			if(code !=null && !code.equals("N/A")){
				int mappedType = Integer.parseInt(code);
				switch (mappedType) {
				case 2:
					return NDChartField.BID;
				case 3:
					return NDChartField.ASK;
				case 1:
					return NDChartField.LAST;
				default:
					break;
				}
			}
		}
		
		int quoteType = quote.getBasicQuote().getInstrumentType();
		if(quoteType == 8){
			return NDChartField.BID;
		}
		if(quoteType == 0){
			return NDChartField.BID;
		}
		return NDChartField.LAST;
	}
}
