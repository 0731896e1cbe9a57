package com.veldefen.atas.framework.markets.properties;

/**
 * Stroke of a drawn study output series.
 */
public enum DrawStyle {
    STYLE_SOLID,
    STYLE_DOT
}
