/*
 * Holds one disclaimer acceptance record, filled by fromJson from a JSON object with capitalised
 * keys. UserId, AppId, DisclaimerType, Version and DisclaimerId are required; Accepted and
 * ChangeDate may hold JSON null.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//Model class of accepted disclaimers
public class DisclaimerAcceptance {
    public String userId;
    public String appId;
    public int disclaimerId;
    public String disclaimerType;
    public int version;
    /**
     * A Boolean so that null can mean no recorded answer, distinct from false.
     */
    public Boolean accepted;
    public Date changeDate;

    public int getDisclaimerId() {
        return disclaimerId;
    }

    public int getVersion() {
        return version;
    }
    public Boolean getAccepted() {
        return accepted;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDisclaimerId(int disclaimerId) {
        this.disclaimerId = disclaimerId;
    }

    public void setDisclaimerType(String disclaimerType) {
        this.disclaimerType = disclaimerType;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public static DisclaimerAcceptance fromJson (JSONObject obj) throws JSONException {
        DisclaimerAcceptance da = new DisclaimerAcceptance();
        // Each getString or getInt throws JSONException when its key is missing. get below does
        // the same for Accepted and ChangeDate, so those keys must exist even when their value is
        // null.
        da.setUserId(obj.getString("UserId"));
        da.setAppId(obj.getString("AppId"));
        da.setDisclaimerType(obj.getString("DisclaimerType"));

        da.setVersion(obj.getInt("Version"));
        da.setDisclaimerId(obj.getInt("DisclaimerId"));

        Object o = obj.get("Accepted");
        // JSON null and the literal string "null" both give null. Other strings go through
        // Boolean.parseBoolean, so only a case-insensitive "true" gives true; values of any other
        // type leave accepted null.
        if ( o == JSONObject.NULL || o == null || "null".equals(o)) {
            da.setAccepted(null);
        } else {
            if (o instanceof String) {
                da.setAccepted(Boolean.parseBoolean((String) o));
            } else if (o instanceof Boolean) {
                da.setAccepted((Boolean) o);
            }
        }

        o = obj.get("ChangeDate");
        if ( o == JSONObject.NULL || o == null || "null".equals(o)) {
            da.setChangeDate(null);
        } else {
            if (o instanceof String) {
                // The pattern has no zone, so the default time zone applies. Text after the
                // seconds is ignored because parse(String) need not consume the whole string, and
                // an unparseable value becomes null.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date date;
                try {
                    date = df.parse((String) o);
                } catch (ParseException e) {
                    date = null;
                    e.printStackTrace();
                }
                da.setChangeDate(date);
            } else if (o instanceof Date) {
                da.setChangeDate((Date) o);
            }
        }


        return da;
    }
}
