/*
 * Login log event that can also carry an OTPKey, which stays null until setOtpKey sets it.
 */
package unnamed;

import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.commons.password.otp.OTPKey;

public class OtpLoginRequest extends LoginLogEvent
{
    public OTPKey otpKey;
    
    public OtpLoginRequest(String str, LoginEvent loginevent)
    {
        super(str, loginevent);
    }
    
    public void setOtpKey(OTPKey p_otpKey)
    {
        this.otpKey = p_otpKey;
    }
    
}
