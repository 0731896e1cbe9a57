package com.veldefen.atas.framework.markets.studies.srvi;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class SrviAlgo extends StudyAlgorithm
{
  public SrviAlgo(String name) {
	  super(name, new String[]{"RVI"});
  }
  
  public final void compute(DoubleSeries opens, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, int period, Duplicable srvi, Duplicable trigger, int point, boolean add) {
    
	  // Nothing is written when there are fewer than point + max(period + 3, 4) highs. For example,
	  // period 14 at point 0 needs 17 highs.
	  if (highs.length() < point + getRequiredPoints(period)) {
		  return;
	  }
    
	  double v1 = compute(opens, highs, lows, closes, period, point);
	  double v2 = compute(opens, highs, lows, closes, period, point + 1);
	  double v3 = compute(opens, highs, lows, closes, period, point + 2);
	  double v4 = compute(opens, highs, lows, closes, period, point + 3);
    
	  // weighted average of the last four normalized RVI values, rescaled from [0, 1] to [-1, 1]
	  double _srvi = (v1 * 4.0D + v2 * 3.0D + v3 * 2.0D + v4) / 10.0D;
	  // Worked example: a weighted mean of 0.75 becomes 0.5, and 0 becomes -1.
	  _srvi = (_srvi - 0.5D) * 2.0D;
    
	  if (Double.isNaN(_srvi)) {
		  return;
	  }
	  if (add) {
		  srvi.append(_srvi);
	  } else {
		  srvi.add(_srvi);
	  }
	  // The trigger needs at least two srvi values. For example, 0.5 gives (0.5 + 0.02) * 0.96 =
	  // 0.4992.
	  if (srvi.length() < 2) {
		  return;
	  }
	  double sixBars = (srvi.getValue(1) + 0.02D) * 0.96D;
    
	  if (Double.isNaN(sixBars)) {
		  return;
	  }
    
	  if (add) {
		  trigger.append(sixBars);
	  } else {
		  trigger.add(sixBars);
	  }
  }
  
  /**
   * Min-max normalises RVI at index over points index..index+period-1. The result lies in [0, 1].
   * It is 0 when all values are equal and NaN when RVI at index is NaN.
   */
  private static double compute(DoubleSeries opens, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, int period, int index) {
	  double value = RVI.compute(opens, highs, lows, closes, index);
	  if (Double.isNaN(value)) {
		  return value;
	  }
	  double min = value;
	  double max = min;
    
	  for (int i = 0; i < period; i++) {
		  double _value = RVI.compute(opens, highs, lows, closes, index + i);
		  if (max < _value) {
			  max = _value;
		  }
		  if (min > _value) {
			  min = _value;
		  }
	  }
    
	  if (max != min) {
		  return (value - min) / (max - min);
	  }
    
	  return 0.0D;
  }
  
  public final void compute(DoubleSeries opens, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes, int period, Duplicable srvi, Duplicable trigger) {
	  srvi.clear();
	  trigger.clear();
    
	  int maxLength = Math.min(highs.length(), lows.length());
    
	  // Walks from the oldest computable position down to 0, adding one value per step. Only highs
	  // and lows bound the length.
	  for (int position = maxLength - getRequiredPoints(period); position >= 0; position--)
		  compute(opens, highs, lows, closes, period, srvi, trigger, position, true); 
  }
  
  public final int getRequiredPoints(int period) {
	  // At least four points are needed, because each srvi value uses normalised RVI at
	  // point..point+3, and each normalisation window reads period points from there.
	  return Math.max(period + 3, 4);
  }
  
  public final int getSourceMinimumPoints(int period) {
	  return getRequiredPoints(period) + 1;
  }
}
