/*
 * Push listener that is told of a boolean status together with a state string.
 */
package unnamed;

public interface StatusListener extends PushListener {

    void onStatusChanged(boolean status, String state);

}
