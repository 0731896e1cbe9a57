package unnamed;

import com.veldefen.trade.api.login.PasswordChangeEvent;

/**
 * Told the outcome of a password change request.
 */
public interface PasswordChangeEventListener {
    void onPasswordChangeEvent(PasswordChangeEvent event);
}
