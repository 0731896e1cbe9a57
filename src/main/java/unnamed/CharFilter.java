package unnamed;

/**
 * A password rule on the kind of characters: the password passes when at least one of its
 * characters matches (for example one digit, one upper case letter).
 */
public abstract class CharFilter implements Validator {

    public abstract boolean matches(char c);

    /**
     * Null or a password with no matching character fails.
     */
    @Override
    public boolean check(String password) {
        if (password == null) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (matches(password.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
