/*
 * Enumerates the watermark placements for a chart, each tagged with a byte code; allPositions
 * returns a new array holding all six.
 */
package com.veldefen.ui.chart;

public enum ChartWatermarkPosition {

  RIGHT_BOTTOM((byte) 1), RIGHT_TOP((byte) 2), LEFT_BOTTOM((byte) 3), LEFT_TOP(
      (byte) 5), CENTER((byte) 6), NONE((byte) 7);

  private final byte value;

  private ChartWatermarkPosition(byte value) {
    this.value = value;
  }

  public static ChartWatermarkPosition[] allPositions() {
    return new ChartWatermarkPosition[]{RIGHT_BOTTOM, RIGHT_TOP, LEFT_BOTTOM, LEFT_TOP, CENTER, NONE};
  }

}
