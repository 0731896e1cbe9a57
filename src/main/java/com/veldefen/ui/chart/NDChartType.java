/*
 * Lists chart styles, each tagged with a byte code; fromValue maps a code back to its style by
 * linear search and throws IllegalArgumentException when no style carries it.
 */
package com.veldefen.ui.chart;

public enum NDChartType {

  LINE_CHART((byte) 1), OHLC((byte) 2), CANDLE_STICK((byte) 3), LINE_DOT(
      (byte) 5), HLC((byte) 6), LINE_AREA_CHART((byte) 7), HEIKIN_ASHI(
      (byte) 9);

  private final byte value;

  private NDChartType(byte value) {
    this.value = value;
  }

  public byte getValue() {
    return this.value;
  }

  /**
   * The codes are not contiguous, so 4 and 8 match nothing and throw.
   */
  public static NDChartType fromValue(byte b) {
    for (NDChartType type : values()) {
      if (type.getValue() == b) {
        return type;
      }
    }

    throw new IllegalArgumentException();
  }

  public static NDChartType[] allTypes() {
    return new NDChartType[]{LINE_CHART, OHLC, CANDLE_STICK, LINE_DOT, HLC,
        LINE_AREA_CHART, HEIKIN_ASHI};
  }
}
