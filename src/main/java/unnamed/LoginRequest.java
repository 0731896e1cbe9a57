/*
 * Builds a login request message for the given user, setting the user id and a device protocol
 * value of 1 under field ordinals.
 */
package unnamed;

import veldefen.alerts.map.Fields;

public class LoginRequest extends BaseRequest {

	public LoginRequest(final String user) {
		super(buildRequest(user));
	}
	
	private static MapObject buildRequest(final String user) {
		final MapObject object = new MapObject(69);
		object.putStringIfNotEmpty(Fields.USER_ID.ordinal(), user);
		object.putInt(Fields.DEVICE_PROTOCOL.ordinal(), 1);
		return object;
	}
}
