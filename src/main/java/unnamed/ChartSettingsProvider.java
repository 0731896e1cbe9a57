/*
 * Declares one accessor that supplies chart settings as a Quote2.
 */
package unnamed;

public interface ChartSettingsProvider {
   Quote2 getChartSettings();
}
