/*
 * Callbacks for an alert load: a raw list with a total count on success, or an error code and
 * message on failure.
 */
package unnamed;

import java.util.List;

public interface AlertResultListener extends BaseListener {
    void onAlertsLoaded(List alerts, int total);

    void onAlertError(int errorCode, String message);
}
