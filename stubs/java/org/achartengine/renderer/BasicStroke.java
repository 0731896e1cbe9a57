/* Replacement for org.achartengine.renderer.BasicStroke (AChartEngine, not served): the stroke type that series renderers hand out; the app only passes it on. */
package org.achartengine.renderer;

public class BasicStroke {
}
