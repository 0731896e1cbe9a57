package cfh.trading.authentication;

import java.sql.Timestamp;

import unnamed.BrokerInfo;
import unnamed.PasswordPolicyResponse;

/**
 * An authentication response received from the server.
 */
public class AuthenticationResult {
    /**
     * Defaults to false. The serializer writes it on every message, so it is always present on the
     * wire.
     */
    public boolean authenticated;
    /**
     * Carried on the wire as milliseconds since the epoch, taken from getTime().
     */
    public Timestamp serverTime;
    public String ticketId;
    /**
     * Required: a message whose reason is absent or out of range fails to parse.
     */
    public Reason reason;
    /**
     * -1 marks userId, counterpartTypeId, counterpartId and ownerId as unset. The serializer
     * leaves a field out when it holds -1, and a reader keeps -1 when the field is absent. A real
     * id of -1 therefore cannot be sent.
     */
    public int userId = -1;
    /**
     * Sent as a single byte, so only -128..127 fit, and -1 is reserved as unset.
     */
    public byte counterpartTypeId = -1;
    public int counterpartId = -1;
    public int ownerId = -1;
    public PasswordPolicyResponse passwordPolicyResponse;
    public String otpSharedSecret;
    public String salt;
    public BrokerInfo brokerInfo;

    public AuthenticationResult() {
        super();
    }

    public BrokerInfo getBrokerInfo() {
        return brokerInfo;
    }

    public int getCounterpartId() {
        return counterpartId;
    }

    public byte getCounterpartTypeId() {
        return counterpartTypeId;
    }

    public String getOtpSharedSecret() {
        return otpSharedSecret;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public PasswordPolicyResponse getPasswordPolicyResponse() {
        return passwordPolicyResponse;
    }

    public Reason getReason() {
        return reason;
    }

    public String getSalt() {
        return salt;
    }

    public Timestamp getServerTime() {
        return serverTime;
    }

    public String getTicketId() {
        return ticketId;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setBrokerInfo(BrokerInfo brokerInfo) {
        this.brokerInfo = brokerInfo;
    }

    public void setCounterpartId(int counterpartId) {
        this.counterpartId = counterpartId;
    }

    public void setCounterpartTypeId(byte counterpartTypeId) {
        this.counterpartTypeId = counterpartTypeId;
    }

    public void setOtpSharedSecret(String otpSharedSecret) {
        this.otpSharedSecret = otpSharedSecret;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setPasswordPolicyResponse(PasswordPolicyResponse passwordPolicyResponse) {
        this.passwordPolicyResponse = passwordPolicyResponse;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "AuthenticationResult [salt=" + salt +
                ", authenticated=" + authenticated +
                ", ticketID=" + ticketId +
                ", reason=" + reason +
                ", serverTime=" + serverTime +
                ", userId=" + userId +
                ", counterpartTypeId=" + counterpartTypeId +
                ", counterpartId=" + counterpartId +
                ", ownerId=" + ownerId +
                ", passwordPolicyResponse=" + passwordPolicyResponse +
                ", otpSharedSecret=" + otpSharedSecret +
                ", brokerInfo=" + brokerInfo +
                "]";
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setServerTime(Timestamp serverTime) {
        this.serverTime = serverTime;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    /**
     * An enumeration for the values of the reason an authentication request succeeded or failed.
     */
    public enum Reason {
        /**
         * An authentication and/or authorization operation succeeded.
         */
        SUCCESS,
        /**
         * A salt is requested.
         */
        SALT_REQUEST,
        /**
         * Reconnection attempt failed.
         */
        RECONNECT_FAILED,
        /**
         * Authentication failed because the username or password was invalid.
         */
        INCORRECT_USERNAME_OR_PASSWORD,
        /**
         * Authentication failed because the user account is not in an active state.
         */
        LOG_ON_FAILED_USER_NOT_ACTIVE,
        /**
         * An authentication or authorization operation failed.
         */
        FAILED,
        /**
         * A change-password request was made by a user that is not authenticated.
         */
        CHANGE_PASSWORD_NOT_AUTHENTICATED,
        /**
         * A change-password request failed.
         */
        CHANGE_PASSWORD_FAILED,
        /**
         * The user was logged off because of logon with a different trading GUI.
         */
        LOGGED_OFF_DIFFERENT_TRADING_GUI,
        /**
         * A logout request was made by a user that is not authenticated.
         */
        LOG_OUT_NOT_AUTHENTICATED,
        /**
         * Authorizing the user failed.
         */
        AUTHORIZING_USER_FAILED,
        /**
         * The user tried to set the password to one that's currently in their password history.
         */
        CHANGED_PASSWORD_PRESENT_IN_HISTORY,
        /**
         * The user is deleted.
         */
        USER_DELETED,
        /**
         * The user is deactivated.
         */
        USER_DEACTIVATED,
        /**
         * The user's permissions were revoked.
         */
        PERMISSIONS_REVOKED,
        /**
         * The user password has expired.
         */
        PASSWORD_EXPIRED,
        /**
         * The version of the client is not supported.
         */
        VERSION_NOT_SUPPORTED,
        /**
         * The branding info could not be found.
         */
        BRANDING_INFO_NOT_FOUND,
        /**
         * The branding request is not allowed.
         */
        BRANDING_REQUEST_NOT_ALLOWED,
        /**
         * The user has logged in too many times.
         */
        TOO_MANY_LOGINS,
        /**
         * The user has made too many failed login attempts.
         */
        TOO_MANY_FAILED_LOGINS,
        /**
         * Reconnection attempt succeeded.
         */
        RECONNECT_SUCCESS,
        /**
         * No application ID was specified.
         */
        APPLICATION_NOT_SPECIFIED,
        /**
         * The specified application is not defined.
         */
        APPLICATION_UNKNOWN,
        /**
         * No version was specified.
         */
        VERSION_NOT_SPECIFIED,
        /**
         * The ticket has expired.
         */
        TICKET_EXPIRED,
        /**
         * A logout was requested.
         */
        LOGOUT_REQUEST,
        /**
         * The ticket was replaced.
         */
        TICKET_REPLACED,
        /**
         * Persisting to the database failed.
         */
        FAILED_PERSISTING_DB,
        /**
         * The supplied new password does not satisfy the password policy
         */
        CHANGE_PASSWORD_FAILED_POLICY_VIOLATED,
        /**
         * 2 Factor authentication: The user must provide the OTP token.
         */
        PROVIDE_OTP,
        /**
         * 2 Factor authentication: An OTP key exchange is required.
         */
        OTP_KEY_EXCHANGE;

        /**
         * Reasons travel as ordinals, so constants must keep their positions and new reasons go at
         * the end. Any value outside the enum yields null, and the serializer then rejects the
         * message. values() returns a new array on each call, so each lookup allocates it twice.
         */
        public static Reason fromOrdinal(int value) {
            return value >= 0 && value < Reason.values().length ? Reason.values()[value] : null;
        }

    }
}
