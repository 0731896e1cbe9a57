/*
 * Chart indicator that draws two horizontal lines at fixed levels, firstValue and secondValue, set
 * once at construction. drawSeries puts both levels into a point map under keys formed from the
 * two series names. drawSeriesRange hands the same key pair to applyLinePair. The two value
 * methods fill an array with a constant level, and writeXml saves both names joined by "|".
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class DualSeriesIndicator extends AbstractXYChart {
	public final String firstSeriesName;
	public final String secondSeriesName;
	public final double firstValue;
	public final double secondValue;
	public DualSeriesIndicator(int offset,int length,IndicatorValue[] values,String firstSeriesName, String secondSeriesName, double firstValue, double secondValue) {
		super(offset,length,values);
		this.firstSeriesName = firstSeriesName;
		this.secondSeriesName = secondSeriesName;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}
	@Override
	public void drawSeries(Map dataPoints, InterestSubscription line) {
		double firstValue = this.firstValue;
		double secondValue = this.secondValue;
		dataPoints.put(firstSeriesName + "FirstOuputSeries", firstValue);
		dataPoints.put(secondSeriesName + "SecondOuputSeries", secondValue);
	}
	@Override
	public void drawSeriesRange(boolean first, Map point, double prevValue, double inc, double highValue,	double lowValue) {
		String fn =firstSeriesName + "FirstOuputSeries";
		String sn =secondSeriesName + "SecondOuputSeries";
		applyLinePair(first,fn,sn,point);
	}
	@Override
	public String getSeriesName() {
		return null;
	}
	@Override
	public void writeXml(XmlSerializer serializer) throws IOException {
		// Stores both series names in one attribute as "first|second", for example "Upper|Lower".
		writeArpElement(firstSeriesName+"|"+secondSeriesName,serializer);
	}
	@Override
	public double[] getFirstSeriesValues(int inputCount, DoubleSeries inputSeries) {
		double firstValue = this.firstValue;
		double[] values = new double[inputCount];
		for (int i = 0; i < inputCount; i++) {
			values[i] = firstValue;
		}
		return values;
	}
	@Override
	public double[] getSecondSeriesValues(int inputCount, DoubleSeries inputSeries) {
		double secondValue = this.secondValue;
		double[] values = new double[inputCount];
		for (int i = 0; i < inputCount; i++) {
			values[i] = secondValue;
		}
		return values;
	}
	@Override
	public int getFirstSeriesLength(int inputCount, DoubleSeries inputSeries) {
		return 0;
	}
	@Override
	public int getSecondSeriesLength(int inputCount, DoubleSeries inputSeries) {
		return 0;
	}
	@Override
	public DoubleSeries buildFirstSeries(Map cache) {
		return null;
	}
	@Override
	public DoubleSeries buildSecondSeries(Map cache) {
		return null;
	}
	
}
