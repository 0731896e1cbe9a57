/*
 * Callback that receives each OTPNotification delivered to it.
 */
package unnamed;

import com.veldefen.trade.commons.password.otp.OTPNotification;

public interface OtpNotificationListener {
   void onNotification(OTPNotification notification);
}
