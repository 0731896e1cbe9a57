/*
 * Returns one fixed User-Agent string; every call yields the same constant.
 */
package unnamed;

public abstract class UserAgentProvider {

    public static String userAgent() {
        return "okhttp/3.12.1";
    }
}
