/*
 * Fills brace-delimited placeholders with values from a user account, either by replacing them
 * inside a template string or by building a JSON object keyed by the same placeholder strings. The
 * app name comes from application resources rather than from the account. The company is the only
 * value checked for null. Without a company, fillTemplate leaves its placeholder in the text and
 * the JSON object omits that key.
 */
package unnamed;

import com.veldefen.ui.AbstractBaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains usefull methods to fill a template with user account data.
 */
public abstract class TemplateFiller {
    
    /* template placeholders */
    private static final String 
        FIRST_NAME   = "{first_name}", LAST_NAME     = "{last_name}", 
        APP_NAME     = "{app_name}",   USER_ID       = "{user_ID}",
        USER_GROUP   = "{user_group}", USER_COMPANY  = "{user_company}",
        USER_COUNTRY = "{user_country}", USER_PHONE  = "{user_phone}";
    
    
    /**
     * Fill a template, replacing placeholders with user account infos.
     */
    public static String fillTemplate(final String emailTemplate, final UserAccount account) {
        // fill template with user infos
        String mailMessage = emailTemplate;
        
        // String.replace swaps every literal occurrence, so each value except company must be
        // non-null, since a null replacement throws NullPointerException.
        mailMessage = mailMessage.replace(FIRST_NAME, account.getFirstName());
        mailMessage = mailMessage.replace(LAST_NAME, account.getLastName());
        mailMessage = mailMessage.replace(APP_NAME, AbstractBaseApplication.resources.getString(StringRes.app_name));
        mailMessage = mailMessage.replace(USER_ID, account.getUserId());
        mailMessage = mailMessage.replace(USER_GROUP, account.getGroup().getAccountType());
        
        // With no company, any "{user_company}" stays in the output unchanged.
        if (account.getCompany() != null) {
            mailMessage = mailMessage.replace(USER_COMPANY, account.getCompany());
        } 
        
        mailMessage = mailMessage.replace(USER_COUNTRY, account.getCountry());
        mailMessage = mailMessage.replace(USER_PHONE, account.getPhone());
        
        
        return mailMessage;
    }
    
    
    /**
     * Maps each placeholder to the user account value it stands for.
     * @return null if the JSON object could not be built
     */
    public static JSONObject toTemplateJson(final UserAccount account) {
        try {
            final JSONObject object = new JSONObject();
            // In org.json, putting a null value removes the key instead of failing, so a missing
            // value simply leaves its placeholder out.
            object.put(FIRST_NAME, account.getFirstName());
            object.put(LAST_NAME, account.getLastName());
            object.put(APP_NAME, AbstractBaseApplication.resources.getString(StringRes.app_name));
            object.put(USER_ID, account.getUserId());
            object.put(USER_GROUP, account.getGroup().getAccountType());
            
            if (account.getCompany() != null) {
                object.put(USER_COMPANY, account.getCompany());
            }
            
            object.put(USER_COUNTRY, account.getCountry());
            object.put(USER_PHONE, account.getPhone());
            
            return object;
        } catch (JSONException e) {
            // A JSONException is printed and the method falls through to return null, so callers
            // must handle null.
            e.printStackTrace();
        }
        
        
        return null;
    }
    
}
