/*
 * Holds the data of a login, password-change or logout request as public mutable fields with
 * matching accessors, so a serializer can fill an empty instance one field at a time, or code can
 * build one through the constructors. The two shorter-signature constructors both funnel into the
 * six-argument one, which sets the action, credentials, ticket and address; the eight-argument one
 * then adds application id, version and extra info. The Action ordinal is the numeric form of the
 * action, and fromOrdinal maps an integer back to a constant, giving null when the integer is out
 * of range.
 */
package cfh.trading.authentication;

import java.util.Arrays;

/**
 * An authentication or logout request made to the server.
 */
public class AuthenticationRequest {
    /**
     * Every new request's clientCapabilities field starts out referring to this same array
     * instance rather than a copy, so it holds one element, 2, until it is replaced.
     */
    public static final int[] DEFAULT_CLIENT_CAPABILITIES = new int[]{2};

    public int[] clientCapabilities = DEFAULT_CLIENT_CAPABILITIES;
    public Action action;
    public String username;
    public String password;
    public String oldPassword;
    public String ticketId;
    public String ipAddress;
    public Integer applicationId;
    public String version;
    public String additionalInfo;
    public String otp;

    /**
     * Leaves every field null except clientCapabilities, so an instance can be created empty and
     * then populated field by field.
     */
    public AuthenticationRequest() {
        super();
    }

    /**
     * Returns a new authentication request object.
     */
    public AuthenticationRequest(final Action action, final String username, final String password,
                                 final String ticketId, final String ipAddress, String clientVersion, Integer appId, String additionalInfo) {
        // Delegates with a null old password, then fills the three fields the six-argument
        // constructor does not set; otp stays null and must be set separately.
        this(action, username, password, /* newPassword= */ null, ticketId, ipAddress);
        this.applicationId = appId;
        this.version = clientVersion;
        this.additionalInfo = additionalInfo;
    }

    /**
     * Returns a new authentication request object.
     */
    public AuthenticationRequest(final Action action, final String username, final String password,
                                 final String ticketId, final String ipAddress) {
        // Same as the eight-argument form, but applicationId, version and additionalInfo are left
        // null.
        this(action, username, password, /* newPassword= */ null, ticketId, ipAddress);
    }

    /**
     * Returns a new authentication request object.
     */
    public AuthenticationRequest(final Action action, final String username, final String password,
                                 final String newPassword, final String ticketID, final String ipAddress) {
        super();
        this.action = action;
        this.username = username;
        this.password = password;
        // The argument named newPassword is what ends up in oldPassword, which the serializer
        // writes as field 4.
        this.oldPassword = newPassword;
        this.ticketId = ticketID;
        this.ipAddress = ipAddress;
    }

    public Action getAction() {
        return action;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public int[] getClientCapabilities() {
        return clientCapabilities;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getOtp() {
        return otp;
    }

    public String getPassword() {
        return password;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getUsername() {
        return username;
    }

    public String getVersion() {
        return version;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setApplicationId(Integer applicationId) {
        this.applicationId = applicationId;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // clientCapabilities goes through Arrays.toString so the elements appear, e.g. [2],
        // instead of the array's identity string.
        return "AuthenticationRequest [applicationID=" + applicationId +
                ", version=" + version +
                ", additionalInfo=" + additionalInfo +
                ", clientCapabilities=" + Arrays.toString(clientCapabilities) +
                ", otp=" + otp +
                ", action=" + action +
                ", username=" + username +
                ", password=" + password +
                ", oldPassword=" + oldPassword +
                ", ticketID=" + ticketId +
                ", ipAddress=" + ipAddress + "]";
    }

    /**
     * An enumeration for the actions supported by an authentication request.
     */
    public enum Action {
        /**
         * Declaration order matters: the serializer writes the ordinal, so LOGIN is 0,
         * CHANGE_PASSWORD 1 and LOGOUT 2, and reordering or inserting constants changes what
         * existing numbers mean.
         */
        LOGIN, CHANGE_PASSWORD, LOGOUT;

        /**
         * values() builds a new array on each call, so one copy is kept here for fromOrdinal to
         * index into.
         */
        public static Action[] cachedValues = Action.values();

        /**
         * Returns the constant at that ordinal, or null for any value outside 0..2; e.g. 1 gives
         * CHANGE_PASSWORD, while 3 or -1 give null.
         */
        public static Action fromOrdinal(int value) {
            return value >= 0 && value < cachedValues.length ? cachedValues[value] : null;
        }

    }
}
