/*
 * Widget item that carries one token string, set at construction.
 */
package unnamed;

public class TokenHolder extends WidgetItem {
    public String token;

    public TokenHolder(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
