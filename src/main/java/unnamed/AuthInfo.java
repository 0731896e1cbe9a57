/*
 * Holds a label, a token and a status; the constructor sets label and token, and status stays null
 * until setStatus is called.
 */
package unnamed;

public class AuthInfo {
    public String status;
    public String label;
    public String token;

    public AuthInfo(String label, String token) {
        this.label = label;
        this.token = token;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getLabel() {
        return label;
    }

    public String getToken() {
        return token;
    }
}
