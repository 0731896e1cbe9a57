package unnamed;

/**
 * The notification settings that the application holds for the current user.
 */
public class NotificationSettings {
}
