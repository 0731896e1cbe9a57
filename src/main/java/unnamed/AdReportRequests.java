/*
 * Offers one static factory that builds a ReportImpressionRequest from an ad selection id and its
 * AdSelectionConfig.
 */
package unnamed;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;

public abstract class AdReportRequests {

  /** Create an impression report request. */
  public static ReportImpressionRequest create(
      long adSelectionId, AdSelectionConfig adSelectionConfig) {
    return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
  }
}
