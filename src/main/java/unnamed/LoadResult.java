/*
 * Mutable holder for an operation's outcome: completion and active flags, an error, a parameter
 * map, a numeric code and a message, each set through its own setter and also readable as a public
 * field.
 */
package unnamed;

import java.util.Map;

/**
 * Holder for the outcome of an operation.
 */
public class LoadResult {
    public boolean complete;
    public Throwable error;
    public Map params;
    public int code;
    public boolean active;
    public String message;

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setError(Throwable line) {
        this.error = line;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
